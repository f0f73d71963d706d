/*
 * Accumulates the broker's per-timeslot data and writes it into four spreadsheet sheets through
 * the injected ReportService when generateReport is called. That data is bank transactions, cash
 * positions, earnings derived from successive cash balances, and distribution reports, alongside
 * the Competition and CompetitionConfiguration. Each add method stores one entry per Timeslot, so
 * a second call for the same timeslot replaces the first. The timeslot sheet is driven by the cash
 * position map, with the other maps joined on the same Timeslot key. setCompetition and
 * setCompetitionConfiguration have to be called before generateReport, since the sheet builders
 * dereference both.
 */
package hr.fer.tel.powertac.crocodileagent.repos;

import hr.fer.tel.powertac.crocodileagent.core.comparators.TimeslotComparator;
import hr.fer.tel.powertac.crocodileagent.core.report.ReportService;
import hr.fer.tel.powertac.crocodileagent.domain.CompetitionConfiguration;
import hr.fer.tel.powertac.crocodileagent.interfaces.Reporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.powertac.common.BankTransaction;
import org.powertac.common.CashPosition;
import org.powertac.common.Competition;
import org.powertac.common.CustomerInfo;
import org.powertac.common.Timeslot;
import org.powertac.common.msg.DistributionReport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class ContextManagerRepo implements Reporter {

    /**
     * Per-timeslot stores keyed by the Timeslot object, so lookups rely on Timeslot equality, and
     * the report joins them on that key.
     */
    private HashMap<Timeslot,BankTransaction> bankTransactions;
    private HashMap<Timeslot, CashPosition> cashPositions;
    private HashMap<Timeslot, Double> cashEarnings;
    /**
     * Holds the balance from the previous addCashPosition call, not an earning; it is null until
     * the first call, which is how the first timeslot is recognised.
     */
    private Double lastEarning = null;
    private HashMap<Timeslot,DistributionReport> distributionReports;
    private Competition competition;
    private CompetitionConfiguration competitionConfiguration;

    @Autowired
    ReportService reportService;

    /**
     * All maps start empty, so if nothing is added the timeslot sheet gets only its header row.
     */
    public ContextManagerRepo() {
        this.bankTransactions = new HashMap<>();
        this.cashPositions = new HashMap<>();
        this.cashEarnings = new HashMap<>();
        this.distributionReports = new HashMap<>();
    }

    /**
     * One transaction is kept per posted timeslot; a later transaction for the same timeslot
     * replaces the earlier one.
     */
    public void addBankTransaction(Timeslot postedTimeslot, BankTransaction btx) { this.bankTransactions.put(postedTimeslot, btx); }

    /**
     * Earnings are the change in balance since the previous call: balances 100, 130 and 120 give
     * earnings 100, 30 and -10, the first being the whole balance. Calls must arrive in timeslot
     * order for each value to mean that slot's change; a repeated timeslot overwrites its position
     * and earning but still advances lastEarning.
     */
    public void addCashPosition(Timeslot currentTimeslot, CashPosition cashPosition) {

        this.cashPositions.put(currentTimeslot, cashPosition);
        if (lastEarning != null) {
            this.cashEarnings.put(currentTimeslot, cashPosition.getBalance() - lastEarning);
        }
        else {
            this.cashEarnings.put(currentTimeslot, cashPosition.getBalance());
        }
        lastEarning = cashPosition.getBalance();
    }

    public void addDistributionReport(Timeslot currentTimeslot,DistributionReport distributionReport) {
        this.distributionReports.put(currentTimeslot,distributionReport);
    }

    public void setCompetition(Competition competition){ this.competition = competition; }

    public Competition getCompetition(){ return this.competition; }

    public void setCompetitionConfiguration(CompetitionConfiguration competitionConfiguration) {
        this.competitionConfiguration = competitionConfiguration;
    }

    public CompetitionConfiguration getCompetitionConfiguration() {
        return competitionConfiguration;
    }

    /**
     * Sheets are created in the order competition_conf, cash_bank_totcons_totprod,
     * competition_info, customers_info.
     */
    @Override
    public void generateReport(){

        generateCompetitionSheet();

        generateContextManagerSheet();

        generateCompetitionInfo();
        generateCustomersInfo();
    }

    /**
     * Writes one row per customer from row 1, in the order the Competition lists them; columns 3
     * to 6 hold the boolean flags of the customer's PowerType.
     */
    private void generateCustomersInfo() {
        Sheet compInfoSheet = reportService.createNewSheet("customers_info");
        //1st row is header
        Row header = compInfoSheet.createRow(0);
        header.createCell(0).setCellValue("Name");
        header.createCell(1).setCellValue("Population");
        header.createCell(2).setCellValue("PowerType");
        header.createCell(3).setCellValue("Consumption");
        header.createCell(4).setCellValue("Production");
        header.createCell(5).setCellValue("Interruptible");
        header.createCell(6).setCellValue("Storage");

        int customerRowNumber = 1;

        List<CustomerInfo> customerInfos = competition.getCustomers();
        for (Iterator<CustomerInfo> iterator = customerInfos.iterator(); iterator.hasNext(); ) {
            CustomerInfo customerInfo =  iterator.next();
            Row row = compInfoSheet.createRow(customerRowNumber);
            row.createCell(0).setCellValue(customerInfo.getName());
            row.createCell(1).setCellValue(customerInfo.getPopulation());
            row.createCell(2).setCellValue(customerInfo.getPowerType().toString());
            row.createCell(3).setCellValue(customerInfo.getPowerType().isConsumption());
            row.createCell(4).setCellValue(customerInfo.getPowerType().isProduction());
            row.createCell(5).setCellValue(customerInfo.getPowerType().isInterruptible());
            row.createCell(6).setCellValue(customerInfo.getPowerType().isStorage());
            customerRowNumber++;
        }
    }

    /**
     * Fixed layout: rows 1 to 13 each hold one label in column 0 and the matching Competition
     * value in column 1.
     */
    private void generateCompetitionInfo() {
        Sheet compInfoSheet = reportService.createNewSheet("competition_info");
        //1st row is header
        Row header = compInfoSheet.createRow(0);
        header.createCell(0).setCellValue("Name");
        header.createCell(1).setCellValue("Value");

        Row row = compInfoSheet.createRow(1);
        row.createCell(0).setCellValue("Comp Name:");
        row.createCell(1).setCellValue(competition.getName());

        row = compInfoSheet.createRow(2);
        row.createCell(0).setCellValue("Description:");
        row.createCell(1).setCellValue(competition.getDescription());

        row = compInfoSheet.createRow(3);
        row.createCell(0).setCellValue("BootstrapDiscardedTimeslots:");
        row.createCell(1).setCellValue(competition.getBootstrapDiscardedTimeslots());

        row = compInfoSheet.createRow(4);
        row.createCell(0).setCellValue("BootstrapTimeslotCount:");
        row.createCell(1).setCellValue(competition.getBootstrapTimeslotCount());

        row = compInfoSheet.createRow(5);
        row.createCell(0).setCellValue("DeactivateTimeslotsAhead:");
        row.createCell(1).setCellValue(competition.getDeactivateTimeslotsAhead());

        row = compInfoSheet.createRow(6);
        row.createCell(0).setCellValue("ExpectedTimeslotCount:");
        row.createCell(1).setCellValue(competition.getExpectedTimeslotCount());

        row = compInfoSheet.createRow(7);
        row.createCell(0).setCellValue("MinimumTimeslotCount:");
        row.createCell(1).setCellValue(competition.getMinimumTimeslotCount());

        row = compInfoSheet.createRow(8);
        row.createCell(0).setCellValue("Simulation Modulo:");
        row.createCell(1).setCellValue(competition.getSimulationModulo());

        row = compInfoSheet.createRow(9);
        row.createCell(0).setCellValue("Simulation Rate:");
        row.createCell(1).setCellValue(competition.getSimulationRate());

        row = compInfoSheet.createRow(10);
        row.createCell(0).setCellValue("Timeslot seconds:");
        row.createCell(1).setCellValue(competition.getSimulationTimeslotSeconds());

        row = compInfoSheet.createRow(11);
        row.createCell(0).setCellValue("Timeslot duration:");
        row.createCell(1).setCellValue(competition.getTimeslotDuration());

        row = compInfoSheet.createRow(12);
        row.createCell(0).setCellValue("Timeslot Length:");
        row.createCell(1).setCellValue(competition.getTimeslotLength());

        row = compInfoSheet.createRow(13);
        row.createCell(0).setCellValue("Timeslots Open:");
        row.createCell(1).setCellValue(competition.getTimeslotsOpen());

        // The last row lists broker names across columns instead of down rows: with three brokers
        // they fill cells 1, 2 and 3 of row 14.
        row = compInfoSheet.createRow(14);
        row.createCell(0).setCellValue("Brokers:");
        List<String> brokers = competition.getBrokers();
        int brokerCell = 1;
        for (Iterator<String> iterator = brokers.iterator(); iterator.hasNext(); ) {
            String brokerName = iterator.next();
            row.createCell(brokerCell).setCellValue(brokerName);
            brokerCell++;
        }
    }

    private void generateContextManagerSheet() {
        Sheet contextManagerSheet = reportService.createNewSheet("cash_bank_totcons_totprod");
        //1st row is header
        Row header = contextManagerSheet.createRow(0);
        header.createCell(0).setCellValue("Timeslot");
        header.createCell(1).setCellValue("Cash Position");
        header.createCell(2).setCellValue("Cash Earned");
        header.createCell(3).setCellValue("Total consumption");
        header.createCell(4).setCellValue("Total production");
        header.createCell(5).setCellValue("Bank Transaction");

        // Rows come only from timeslots that have a cash position, ordered by TimeslotComparator;
        // a timeslot found only in the transaction or distribution maps gets no row.
        TreeMap<Timeslot, CashPosition> sorted = new TreeMap<Timeslot, CashPosition>(new TimeslotComparator());
        sorted.putAll(cashPositions);

        int i = 1;
        for(Timeslot key : sorted.keySet()){
            Row row = contextManagerSheet.createRow(i);
            // handle nulls
            if (key != null)
                row.createCell(0).setCellValue(key.getSerialNumber());
            else
                row.createCell(0).setCellValue(-1);

            // get values for this timeslot
            CashPosition cp = cashPositions.get(key);
            // An earning always exists for a key that has a cash position, since addCashPosition
            // writes both together.
            Double ce = cashEarnings.get(key);
            // Distribution reports and bank transactions show up only if they were stored under a
            // Timeslot equal to this cash position's key.
            DistributionReport dr = distributionReports.get(key);
            BankTransaction bt = bankTransactions.get(key);

            // fill cells only for values that are present
            if (cp != null)
                row.createCell(1).setCellValue(cp.getBalance());
            if (ce != null)
                row.createCell(2).setCellValue(ce);
            // Consumption and production come from the same report, so both cells are written or
            // neither is.
            if (dr != null) {
                row.createCell(3).setCellValue(dr.getTotalConsumption());
                row.createCell(4).setCellValue(dr.getTotalProduction());
            }
            if (bt != null)
                row.createCell(5).setCellValue(bt.getAmount());

            i++;
        }
    }

    /**
     * Writes nine label and value rows, rows 1 to 9, from the CompetitionConfiguration set
     * earlier, each value in column 1.
     */
    private void generateCompetitionSheet() {
        Sheet compConfgSheet = reportService.createNewSheet("competition_conf");
        //1st row is header
        Row header = compConfgSheet.createRow(0);
        header.createCell(0).setCellValue("Name");
        header.createCell(1).setCellValue("Value");

        Row row = compConfgSheet.createRow(1);
        row.createCell(0).setCellValue("balancing cost");
        row.createCell(1).setCellValue(competitionConfiguration.getBalancingCost());
        row = compConfgSheet.createRow(2);
        row.createCell(0).setCellValue("bank interest");
        row.createCell(1).setCellValue(competitionConfiguration.getBankInterest());
        row = compConfgSheet.createRow(3);
        row.createCell(0).setCellValue("default clearing price");
        row.createCell(1).setCellValue(competitionConfiguration.getDefaultClearingPrice());
        row = compConfgSheet.createRow(4);
        row.createCell(0).setCellValue("default margin");
        row.createCell(1).setCellValue(competitionConfiguration.getDefaultMargin());
        row = compConfgSheet.createRow(5);
        row.createCell(0).setCellValue("default spot price");
        row.createCell(1).setCellValue(competitionConfiguration.getDefaultSpotPrice());
        row = compConfgSheet.createRow(6);
        row.createCell(0).setCellValue("distribution fee");
        row.createCell(1).setCellValue(competitionConfiguration.getDistributionFee());
        row = compConfgSheet.createRow(7);
        row.createCell(0).setCellValue("publication fee");
        row.createCell(1).setCellValue(competitionConfiguration.getPublicationFee());
        row = compConfgSheet.createRow(8);
        row.createCell(0).setCellValue("revocation fee");
        row.createCell(1).setCellValue(competitionConfiguration.getRevocationFee());
        row = compConfgSheet.createRow(9);
        row.createCell(0).setCellValue("seller surplus ratio");
        row.createCell(1).setCellValue(competitionConfiguration.getSellerSurplusRatio());
    }
}
