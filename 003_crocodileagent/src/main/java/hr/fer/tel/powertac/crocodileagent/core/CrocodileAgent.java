package hr.fer.tel.powertac.crocodileagent.core;

import hr.fer.tel.powertac.crocodileagent.core.report.ReportService;
import hr.fer.tel.powertac.crocodileagent.interfaces.Cli;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the agent: the Spring context, the command line, the configuration file, then the game
 * with the server.
 *
 * <pre>
 * --server URL      JMS URL of the server (default tcp://localhost:61616)
 * --username NAME   the broker's name (default crocodile)
 * --password TEXT   the broker's password (default crocodile)
 * --config FILE     configuration file (default: the crocodile.properties shipped with the agent)
 * --report FILE     Excel workbook written at game end (default crocodile-report.xlsx)
 * </pre>
 */
public class CrocodileAgent
{
	public static final String DEFAULT_SERVER = "tcp://localhost:61616";

	public static void main(String[] args) throws Exception
	{
		Cli cli = new CommandLineInterface(args)
				.addNamesWithType(new String[] {"-s", "--server"}, String.class)
				.addNamesWithType(new String[] {"-u", "--username"}, String.class)
				.addNamesWithType(new String[] {"-p", "--password"}, String.class)
				.addNamesWithType(new String[] {"-c", "--config"}, java.io.File.class)
				.addNamesWithType(new String[] {"-r", "--report"}, java.io.File.class);
		cli.parse();

		AnnotationConfigApplicationContext context = createContext();
		CrocodileConfigurationService configuration = context.getBean(CrocodileConfigurationService.class);
		if (cli.getFile("config") != null) {
			configuration.load(cli.getFile("config"));
		} else {
			configuration.load(CrocodileAgent.class.getResource(CrocodileConfigurationService.DEFAULT_CONFIG));
		}
		if (cli.getFile("report") != null) {
			context.getBean(ReportService.class).setReportFile(cli.getFile("report"));
		}

		String username = cli.getString("username") == null ? "crocodile" : cli.getString("username");
		String password = cli.getString("password") == null ? username : cli.getString("password");
		String server = cli.getString("server") == null ? DEFAULT_SERVER : cli.getString("server");

		CrocodileBrokerContext broker = context.getBean(CrocodileBrokerContext.class);
		broker.init(username, password);
		broker.run(server);
		context.close();
		System.exit(0);
	}

	/**
	 * The agent's beans and powertac common's repos, clock and XML converter.
	 */
	public static AnnotationConfigApplicationContext createContext()
	{
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.scan("hr.fer.tel.powertac.crocodileagent", "org.powertac.common");
		context.refresh();
		return context;
	}
}
