package hr.fer.tel.powertac.crocodileagent.core.log;

import org.springframework.stereotype.Service;

/**
 * The agent's log service bean; logging itself goes through log4j (log4j2.xml on the classpath).
 */
@Service
public class LogService
{
}
