/*
 * Plays one short game end to end: it starts ServerStandIn in a separate JVM on the same
 * classpath, waits until its port accepts connections, builds the agent context the way the
 * agent's main does and runs the broker against that URL. When run returns, it checks the repos,
 * the Erev-Roth probabilities and the Excel report. The server process is destroyed in the finally
 * block whatever the outcome.
 */
package hr.fer.tel.powertac.crocodileagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import hr.fer.tel.powertac.crocodileagent.core.CrocodileAgent;
import hr.fer.tel.powertac.crocodileagent.core.CrocodileBrokerContext;
import hr.fer.tel.powertac.crocodileagent.core.CrocodileConfigurationService;
import hr.fer.tel.powertac.crocodileagent.core.report.ReportService;
import hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth.Action;
import hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth.ErevRothImplementation;
import hr.fer.tel.powertac.crocodileagent.repos.MarketManagerRepo;
import hr.fer.tel.powertac.crocodileagent.repos.TariffManagerRepo;
import hr.fer.tel.powertac.crocodileagent.services.PortfolioManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The agent, started as its main starts it, plays a whole short game against the server
 * stand-in (run as its own process on a free port of this machine).
 */
public class AgentGameTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 180000)
    public void playsAGameAndWritesTheWorkbook() throws Exception {
        int port;
        // Port 0 lets the system choose a free port; the socket is closed again so the server
        // process can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "tcp://localhost:" + port;
        // The game length passed here, 30 timeslots, is what the row count of the balancing sheet
        // is checked against below.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-Durl=" + url, "-Dtimeslots=30", "-DtimeslotMillis=300"));
        // XStream reads private fields of the JDK's classes
        for (String opened : List.of("java.util", "java.lang", "java.lang.reflect", "java.text")) {
            // One --add-opens pair per package, each opened to the unnamed module.
            command.addAll(List.of("--add-opens", "java.base/" + opened + "=ALL-UNNAMED"));
        }
        command.addAll(List.of("-cp", System.getProperty("java.class.path"),
                "hr.fer.tel.powertac.serverstub.ServerStandIn"));
        // Server output and errors both go to server.log in the temporary folder.
        Process server = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(folder.newFile("server.log")).start();
        try {
            // Tries to connect every 100 ms and fails after 300 refused attempts, about 30
            // seconds.
            for (int i = 0; ; i++) {
                try (Socket probe = new Socket("localhost", port)) {
                    break;
                } catch (java.io.IOException notYet) {
                    assertTrue("stand-in did not start", i < 300);
                    Thread.sleep(100);
                }
            }
            File report = folder.newFile("game.xlsx");
            // Same setup as the agent's main: the context, the default configuration and a report
            // file in the temporary folder.
            AnnotationConfigApplicationContext context = CrocodileAgent.createContext();
            context.getBean(CrocodileConfigurationService.class)
                    .load(CrocodileAgent.class.getResource(CrocodileConfigurationService.DEFAULT_CONFIG));
            context.getBean(ReportService.class).setReportFile(report);
            CrocodileBrokerContext broker = context.getBean(CrocodileBrokerContext.class);
            broker.init("crocodile", "secret");
            // The checks below rely on run returning only after the game has ended.
            broker.run(url);

            assertEquals(1, broker.getBroker().getIdPrefix());
            TariffManagerRepo tariffs = context.getBean(TariffManagerRepo.class);
            // Exactly three strategies must have been started in timeslot 360, the three the
            // tariff manager starts in its first timeslot; strategies started later by reviews do
            // not match.
            assertEquals(3, context.getBean(PortfolioManagerService.class).getStrategies().stream()
                    .filter(strategy -> strategy.getInitiated() == 360).count());
            assertFalse(tariffs.getCompetingTariffs().isEmpty());
            assertFalse(tariffs.getTariffRevenueIVO().isEmpty());
            assertFalse(tariffs.getTariffEnergyTransaction().isEmpty());
            assertFalse(tariffs.getCustomerEnergyUsage().isEmpty());
            assertTrue(context.getBean(MarketManagerRepo.class).getClearedTradesForTimeslot(370).size() > 1);
            List<Action> actions = context.getBean(ErevRothImplementation.class).getActionList();
            boolean learned = false;
            // For each hour 1 to 24, the probabilities over all actions must be defined and sum to
            // 1; the test also needs at least one of them to have moved away from 0.2.
            for (int hour = 1; hour <= 24; hour++) {
                double sum = 0.0;
                for (Action action : actions) {
                    double probability = action.getProbabilityMap().get(hour);
                    assertFalse("probability of hour " + hour + " is NaN", Double.isNaN(probability));
                    sum += probability;
                    learned |= Math.abs(probability - 0.2) > 1e-9;
                }
                assertEquals("probabilities of hour " + hour, 1.0, sum, 1e-9);
            }
            assertTrue("Erev-Roth probabilities never changed", learned);

            try (Workbook workbook = new XSSFWorkbook(new FileInputStream(report))) {
                // Two more sheets than the game-end test without a server, because this game
                // produces market transactions and therefore the bidding sheets.
                assertEquals(26, workbook.getNumberOfSheets());
                for (Sheet sheet : workbook) {
                    // A last row number of 0 would mean the sheet holds nothing beyond its first
                    // row.
                    assertNotEquals(sheet.getSheetName() + " has no rows", 0, sheet.getLastRowNum());
                }
                // Last row index 30 means 31 rows: the first row plus one row per timeslot of the
                // 30-timeslot game.
                assertEquals(30, workbook.getSheet("balancing").getLastRowNum());
            }
            context.close();
        } finally {
            server.destroy();
        }
    }
}
