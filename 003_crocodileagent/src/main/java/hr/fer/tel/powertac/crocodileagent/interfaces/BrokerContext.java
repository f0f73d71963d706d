package hr.fer.tel.powertac.crocodileagent.interfaces;

import java.util.List;

import org.joda.time.Instant;
import org.powertac.common.Broker;

/**
 *
 * @brief Broker context
 */
public interface BrokerContext {
    /**
     *
     * @param handler
     * @param messageType
     */
    void registerMessageHandler (Object handler, Class<?> messageType);

    /**
     *
     * @param message
     */
    void sendMessage(Object message);

    /**
     *
     * @return Broker
     */
    Broker getBroker();

    /**
     *
     * @return broker's username
     */
    String getBrokerUsername();

    /**
     *
     * @return server's base time
     */
    Instant getBaseTime();

    /**
     *
     * @return usage record length
     */
    int getUsageRecordLength();

    /**
     *
     * @return list of broker names
     */
    List<String> getBrokerList();
}
