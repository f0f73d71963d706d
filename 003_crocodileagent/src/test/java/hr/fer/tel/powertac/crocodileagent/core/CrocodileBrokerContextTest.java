/*
 * Tests the broker core without a server, built as the agent's main builds it. Each test gets a
 * new context with the default configuration from createAgent, which close shuts again afterwards.
 * The tests cover routing of messages by class, reading configuration values into a bean and
 * through the default-taking getters, and the workbook written when the game ends.
 */
package hr.fer.tel.powertac.crocodileagent.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hr.fer.tel.powertac.crocodileagent.core.report.ReportService;
import hr.fer.tel.powertac.crocodileagent.services.ErevRothConfigHolder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.joda.time.Instant;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.powertac.common.Competition;
import org.powertac.common.CustomerInfo;
import org.powertac.common.msg.SimEnd;
import org.powertac.common.msg.SimStart;
import org.powertac.common.msg.TimeslotUpdate;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The core as the agent's main builds it, fed messages without a server.
 */
public class CrocodileBrokerContextTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AnnotationConfigApplicationContext context;
    private CrocodileBrokerContext broker;

    @Before
    public void createAgent() throws Exception {
        context = CrocodileAgent.createContext();
        context.getBean(CrocodileConfigurationService.class)
                .load(CrocodileAgent.class.getResource(CrocodileConfigurationService.DEFAULT_CONFIG));
        broker = context.getBean(CrocodileBrokerContext.class);
    }

    @After
    public void close() {
        context.close();
    }

    /**
     * Handler with one public handleMessage(SimStart) that keeps what it receives, in order of
     * arrival.
     */
    public static class Recorder {
        final List<Object> received = new ArrayList<>();

        public void handleMessage(SimStart start) {
            received.add(start);
        }
    }

    @Test
    public void messageReachesOnlyTheHandlersOfItsClass() {
        Recorder starts = new Recorder();
        Recorder others = new Recorder();
        // Both recorders can handle SimStart, so only the class each one is registered for decides
        // which of them receives it.
        broker.registerMessageHandler(starts, SimStart.class);
        broker.registerMessageHandler(others, SimEnd.class);
        SimStart start = new SimStart(new Instant(0));
        broker.receiveMessage(start);
        assertEquals(List.of(start), starts.received);
        assertTrue(others.received.isEmpty());
    }

    @Test
    public void configureMeSetsFieldsFromTheFile() throws Exception {
        File file = folder.newFile("agent.properties");
        // The first key is the bean name plus a field name; "limit" has a non-numeric value to
        // test the fallback.
        Files.writeString(file.toPath(), "hr.fer.tel.powertac.crocodileagent.services.erevRothConfigHolder.tau = 2.5\n"
                + "limit = lots\n");
        CrocodileConfigurationService configuration = context.getBean(CrocodileConfigurationService.class);
        configuration.load(file);
        ErevRothConfigHolder holder = context.getBean(ErevRothConfigHolder.class);
        // Loading the file alone leaves the bean at 1.5; the file's 2.5 only appears once the
        // holder's initialize has run.
        assertEquals(1.5, holder.getTau(), 0.0);
        holder.initialize(broker);
        assertEquals(2.5, holder.getTau(), 0.0);
        // A field not named in the file keeps its value of 0.1.
        assertEquals(0.1, holder.getAlpha(), 0.0);
        // "lots" is not a number, so the given default of 7.0 comes back.
        assertEquals(7.0, configuration.getDoubleProperty("limit", 7.0), 0.0);
        assertEquals(Integer.valueOf(3), configuration.getIntegerProperty("missing", 3));
    }

    @Test
    public void gameEndWritesTheRepositoriesSheets() throws Exception {
        File report = folder.newFile("end.xlsx");
        context.getBean(ReportService.class).setReportFile(report);
        broker.init("crocodile", "crocodile");
        Competition competition = Competition.newInstance("test").withSimulationBaseTime(new Instant(0));
        // One customer, Village with population 10, plus a broker of the same name as the one
        // passed to init.
        competition.addCustomer(new CustomerInfo("Village", 10)).addBroker("crocodile");
        broker.receiveMessage(competition);
        Properties settings = new Properties();
        // Every listed server setting is "1.0"; balancingCost alone differs, so the
        // competition_conf check below can find it.
        for (String key : List.of("tariffmarket.tariffMarketService.revocationFee",
                "auctioneer.auctionService.sellerSurplusRatio", "auctioneer.auctionService.defaultClearingPrice",
                "distributionutility.distributionUtilityService.defaultSpotPrice",
                "auctioneer.auctionService.defaultMargin", "accounting.accountingService.bankInterest",
                "tariffmarket.tariffMarketService.publicationFee",
                "distributionutility.distributionUtilityService.distributionFee")) {
            settings.setProperty(key, "1.0");
        }
        settings.setProperty("distributionutility.distributionUtilityService.balancingCost", "-0.05");
        broker.receiveMessage(settings);
        // Posted 360 hours after the base time, with timeslots 361 to 384 enabled.
        broker.receiveMessage(new TimeslotUpdate(new Instant(360 * 3600_000L), 361, 384));
        // SimEnd makes the report service write the workbook that is read back below.
        broker.receiveMessage(new SimEnd());

        try (Workbook workbook = new XSSFWorkbook(new FileInputStream(report))) {
            // every reporter's sheets; the two bidding sheets come only with market transactions
            assertEquals(24, workbook.getNumberOfSheets());
            assertEquals(-0.05, workbook.getSheet("competition_conf").getRow(1).getCell(1).getNumericCellValue(), 0.0);
            // The first data row of customers_info starts with the customer's name.
            assertEquals("Village", workbook.getSheet("customers_info").getRow(1).getCell(0).getStringCellValue());
            assertNotNull(workbook.getSheet("TariffRevenue"));
        }
    }
}
