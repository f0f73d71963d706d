package hr.fer.tel.powertac.crocodileagent.repos;

import hr.fer.tel.powertac.crocodileagent.core.report.ReportService;
import hr.fer.tel.powertac.crocodileagent.enums.TariffType;
import hr.fer.tel.powertac.crocodileagent.forecasting.HoltWinters;
import hr.fer.tel.powertac.crocodileagent.forecasting.HoltWintersTraining;
import hr.fer.tel.powertac.crocodileagent.interfaces.BrokerContext;
import hr.fer.tel.powertac.crocodileagent.interfaces.Reporter;
import hr.fer.tel.powertac.crocodileagent.services.PortfolioManagerService;
import hr.fer.tel.powertac.crocodileagent.strategy.Strategy;
import hr.fer.tel.powertac.crocodileagent.strategy.TariffStrategy_TODO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.powertac.common.CustomerInfo;
import org.powertac.common.TariffSpecification;
import org.powertac.common.TariffTransaction;
import org.powertac.common.enumerations.PowerType;
import org.powertac.common.msg.CustomerBootstrapData;
import org.powertac.common.repo.CustomerRepo;
import org.powertac.common.repo.TimeslotRepo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Ovdje se odvija sva obrada koja se odnosi na tarife
 */
@Repository
public class TariffManagerRepo implements Reporter{

    @Autowired
    private PortfolioManagerService portfolioManagerService;

    /* Mapa tarifa konkurencije koja za svaki PowerType sadrzi listu TariffSpecification objekata */
    private HashMap<PowerType, List<TariffSpecification>> competingTariffs;

    /* Mapa koja za svaku tarifu konkurencije pamti timeslot u kojem je primljena */
    private HashMap<TariffSpecification, Integer> competingTariffsByTimeslot;

    /* Mapa mojih tarifa */
    private HashMap<PowerType, List<TariffSpecification>> myTariffs;

    /**
     * Mapa tarifa koja za svaki TariffSpecification sadrzi listu njegovih transakcija
     */
    private HashMap<TariffSpecification, List<TariffTransaction>> tariffSpecTransactions;

    /*
     * Mapa koja za svaki TariffSpecification sadrzi zaradu od CONSUME transakcija te tarife
     */
    private HashMap<TariffSpecification, Double> tariffSpecRevenue;

    /**
     * Kao tariffSpecRevenue ali za sve ostale vrste transakcija
     */
    private HashMap<TariffSpecification, Double> tariffSpecRevenueOther;

    /**
     * Mapa koja za svaki timeslot govori
     * koliki je ukupni revenue svih tarifa u tom timeslotu
     */
    private HashMap<Integer, Double> tariffRevenueIVO;

    /**
     * Mapa koja za svakog kupca sadrzi informacije o potrosnji el. energije
     */
    private HashMap<CustomerInfo, TreeMap<Integer, ArrayList<Double>>> customerEnergyUsage;

    /**
     * Lista mojih trenutnih tarifa
     */
    private List<TariffSpecification> myCurrentTariffs;

    // Mapa koja za svaki Tariff Specification sadrzi timeslot kad je objavljena
    private HashMap<TariffSpecification, Integer> tariffSpecPublished;

    private HashMap<String, CustomerBootstrapData> allBootstrapCustomerUsage;// <name, bootstrap
                                                                             // data>

    private HashMap<CustomerInfo, TreeMap<Integer, Double>> currentCustomerUsage;// <CustomerInfo,
                                                                                 // timeslot, usage
                                                                                 // of customer in
                                                                                 // that timeslot>

    /**
     * Mapa koja za pojedinu produkcijsku tarifu pamti ukupnu energiju (kWh) njenih transakcija
     */
    private HashMap<TariffSpecification, Double> renewableProductionTariffs;

    /**
     * Mapa koja za pojedinu TariffSpecification ima mapu koja za svaki timeslot
     * govori broj pretplata na tu tarifu
     */
    private HashMap<TariffSpecification, HashMap<Integer, Integer>> tariffSubscriptionOverTime;

    /**
     * Mapa koja govori koliko je ukupno pretplata u danom timeslotu
     */
    private HashMap<Integer, Integer> cumulativeSubscriptionsOverTime;

    /*
     * mapa koja za pojedinu Tariff specification govori kojeg je tipa
     */
    private HashMap<TariffSpecification, TariffType> tariffSpecType;

    /*
     * Mapa koja za svaki timeslot sadrzi mapu specifikacija i trenutni ukupni transaction
     */
    private Map<Integer, HashMap<TariffSpecification, Double>> tariffEnergyTransaction;

    @Autowired
    private CustomerRepo customerRepo;

    @Autowired
    private TimeslotRepo timeslotRepo;

    int pojava = 0;

    // 1 dok bootstrap podaci jos nisu obradeni
    int pojavaPrvi = 1;

    // 1 kad je dnevna predikcija omogucena
    int pojavaDrugi = 0;

    @Autowired
    private BootstrapManagerRepo bootstrapManagerRepo;

    @Autowired
    private ReportService reportService;

    // Klasa za kreaciju svih reporta
    private TariffReportGenerator tariffReportGenerator;

    public TariffManagerRepo() {
        competingTariffs = new HashMap<PowerType, List<TariffSpecification>>();
        competingTariffsByTimeslot = new HashMap<TariffSpecification, Integer>();
        myTariffs = new HashMap<PowerType, List<TariffSpecification>>();
        tariffSpecTransactions = new HashMap<TariffSpecification, List<TariffTransaction>>();
        tariffSpecRevenue = new HashMap<TariffSpecification, Double>();
        tariffSpecRevenueOther = new HashMap<TariffSpecification, Double>();
        tariffRevenueIVO = new HashMap<Integer, Double>();
        this.tariffSpecPublished = new HashMap<TariffSpecification, Integer>();
        this.myCurrentTariffs = new ArrayList<TariffSpecification>();
        customerEnergyUsage = new HashMap<CustomerInfo, TreeMap<Integer, ArrayList<Double>>>();
        currentCustomerUsage = new HashMap<CustomerInfo, TreeMap<Integer, Double>>();
        renewableProductionTariffs = new HashMap<TariffSpecification, Double>();
        this.tariffSpecType = new HashMap<TariffSpecification, TariffType>();
        // The generator receives this instance during construction. Autowired fields are injected
        // only afterwards, so the generator must not use them at this point.
        this.tariffReportGenerator = new TariffReportGenerator(this);
        // A TreeMap keeps timeslot keys sorted even though the field is declared as Map.
        this.tariffEnergyTransaction = new TreeMap<>();
    }

    @Override
    public void generateReport() {
        this.tariffReportGenerator.generateCompetingMyTariffReportSheet();
        this.tariffReportGenerator.generateCustomerEnergyUsageSheet();
        this.tariffReportGenerator.generatePredictedCustomerEnergyUsageSheet();
        this.tariffReportGenerator.generateProductionEnergySheet();
        // Both subscription maps are null until the first report and are refreshed on every
        // report.
        tariffSubscriptionOverTime = portfolioManagerService.getTariffSubscriptionOverTime();
        cumulativeSubscriptionsOverTime = portfolioManagerService.getCumulativeTariffSubscriptionOverTime();

        int subscriptionTrackFrequency = portfolioManagerService.getSubscriberTrackingFrequency();

        int minimumTimeslotDatapoints = portfolioManagerService.getMinimumTimeslotCount();

        int bootstrap = portfolioManagerService.getBootstrapTimeslotCount();

        int time = timeslotRepo.currentSerialNumber();

        // Subscription tracking is reported up to the current timeslot, with the bootstrap
        // timeslot count passed along.
        this.tariffReportGenerator.generateSubscrionTrackSheet(tariffSubscriptionOverTime, cumulativeSubscriptionsOverTime, time, bootstrap, 1);
        this.tariffReportGenerator.generateStrategiesSheet();
        this.tariffReportGenerator.generateTariffRevenueReportSheet();
        this.tariffReportGenerator.generateCompetingTariffReportSheet();
        this.tariffReportGenerator.generateEnergyConsumptionTrackSheet();
    }

    /**
     * Dodaje novu tarifnu specifikaciju u listu mojih trenutnih tarifa
     * 
     * @param spec
     * @param timeslotIndex
     */

    public void addMyCurrentTariffs(TariffSpecification spec, int timeslotIndex) {
        // Revenue starts at 0.0, so a newly published tariff appears in the revenue map before any
        // transaction arrives.
        this.myCurrentTariffs.add(spec);
        this.tariffSpecRevenue.put(spec, 0.0);
        this.tariffSpecPublished.put(spec, timeslotIndex);
    }

    /**
     * dodaje u mapu tariffSpecType novu specifikaciju
     * 
     * @param spec
     *            tariff specification koja dolazi
     * @param type
     *            TariffType kojeg je ta specifikacija
     */

    public void addTariffSpecType(TariffSpecification spec, TariffType type) {
        this.tariffSpecType.put(spec, type);
    }

    /**
     * izbacuje specifikaciju iz liste mojih trenutnih specifikacija
     * 
     * @param spec
     */
    public void removeMyCurrentTariffs(TariffSpecification spec) {
        this.myCurrentTariffs.remove(spec);
    }

    /**
     * izbacuje specifikaciju iz mape tipova specifikacija
     * 
     * @param spec
     */
    public void removeTariffSpecType(TariffSpecification spec) {
        this.tariffSpecType.remove(spec);
    }

    /**
     * govori koliko je tariffova tu trenutno
     * 
     * @return
     */
    public int myCurrentTariffsSize() {
        return this.myCurrentTariffs.size();
    }

    /**
     * dodaje produkcijsku tarifu s pocetnom energijom 0
     * 
     * @param spec
     */
    public void addProductionTariff(TariffSpecification spec) {
        this.renewableProductionTariffs.put(spec, 0.0);
    }

    /**
     * vraca listu mojih trenutnih tarifa
     * 
     * @return
     */
    public List<TariffSpecification> getMyCurrentTariffs() {
        // This returns the live list, so changes made by the caller affect this repo.
        return this.myCurrentTariffs;
    }

    /**
     * vraca kopiju liste mojih trenutnih tarifa
     * 
     * @return
     */
    public List<TariffSpecification> getMyCurrentTariffsForSupersed() {
        // The copy lets callers iterate it while specs are removed from the live list via
        // removeMyCurrentTariffs.
        List<TariffSpecification> myCurrentTariffsForSupersed = new ArrayList<TariffSpecification>();
        for (int i = 0; i < myCurrentTariffs.size(); i++) {
            myCurrentTariffsForSupersed.add(this.myCurrentTariffs.get(i));
        }
        return myCurrentTariffsForSupersed;
    }

    /**
     * vraca mapu sa zaradom za svaku specifikaciju
     * 
     * @return
     */
    public HashMap<TariffSpecification, Double> getTariffSpecRevenue() {
        return this.tariffSpecRevenue;
    }

    /**
     * radi predikciju jednom dnevno 1.pozivanje bootstrapManagera 2.spremanje
     * potrosnje kupaca 3.rad predikcije
     * 
     * @param timeslotIndex
     */
    public void predictionMapping(int timeslotIndex) {
        // The bootstrap map is fetched on every call, but it is only read on the first call, while
        // pojavaPrvi is still 1.
        allBootstrapCustomerUsage = bootstrapManagerRepo.getCustomerBootstrap();

        // pojavaDrugi is set at the start of the call after the one that processed the bootstrap
        // data. This means the daily update never runs in the same call as the bootstrap forecast.
        if (pojavaPrvi == 0) {
            pojavaDrugi = 1;
        }

        if (pojavaPrvi == 1) {
            for (Map.Entry<String, CustomerBootstrapData> entry : allBootstrapCustomerUsage.entrySet()) {
                CustomerBootstrapData cbd = entry.getValue();

                // Customers are matched by name and power type. The resulting CustomerInfo is the
                // key that trackCustomerEnergyUsage later looks up in currentCustomerUsage.
                CustomerInfo customer = customerRepo.findByNameAndPowerType(cbd.getCustomerName(), cbd.getPowerType());

                double[] netUsage = cbd.getNetUsage();
                TreeMap<Integer, Double> usageByTimeslot = new TreeMap<Integer, Double>();
                // Bootstrap sample i is stored under timeslot i + 24. For example, 336 samples
                // occupy keys 24..359, and the first forecast is appended at 360.
                for (int i = 24; i < netUsage.length + 24; i++) {
                    usageByTimeslot.put(i, netUsage[i - 24]);
                }

                HoltWintersTraining hTTraining = new HoltWintersTraining();

                double[] x = netUsage; // data to forecast
                double[] predictions = null;
                int period = 24; // length of season
                int m = 24; // number of points to forecast

                ArrayList<Double> parameters = new ArrayList<Double>();

                //tu treba izdvojiti onih m parametara za trening
                double[] actualDataArray = new double[m];
                // The last m samples are held back as the actual values for training, and the rest
                // are the input. With 336 samples, 312 are fed to training and 24 are compared
                // against.
                double[] forecastDataArray = new double[x.length - m];

                int count = 0;
                for (int j = x.length - m; j < x.length; j++) {
                    actualDataArray[count] = x[j];
                    count++;
                }

                count = 0;
                for (int u = 0; u < x.length - m; u++) {
                    forecastDataArray[count] = x[u];
                    count++;
                }

                //tu se uce parametri
                parameters = hTTraining.trainParameters(forecastDataArray, actualDataArray, period, m);

                // The forecast is run on the same shortened input that training used, with the
                // three learned parameters in list order.
                predictions = HoltWinters.forecast(forecastDataArray, parameters.get(0), parameters.get(1), parameters.get(2), period, m);

                int count3 = 0;
                // Forecasts are appended directly after the newest stored timeslot, so keys stay
                // contiguous.
                int k = usageByTimeslot.lastKey();
                k++;
                for (double prediction : predictions) {
                    // Only the last m values of the returned array are stored, one per timeslot,
                    // starting at lastKey + 1.
                    if (count3 >= predictions.length - m) {
                        usageByTimeslot.put(k, prediction);
                        k++;
                    }
                    count3++;
                }
                currentCustomerUsage.put(customer, usageByTimeslot);
            }
            // Clearing the flag makes the bootstrap forecast a one-time step.
            pojavaPrvi = 0;
        }
        // The daily refresh runs only on timeslots divisible by 24, and only once the bootstrap
        // forecast exists.
        if (timeslotIndex % 24 == 0 && pojavaDrugi == 1) {
            for (Map.Entry<CustomerInfo, TreeMap<Integer, Double>> entry : currentCustomerUsage.entrySet()) {
                TreeMap<Integer, Double> usageBy = entry.getValue();

                // l is the newest key, which may be a forecast rather than an observed value.
                int l = entry.getValue().lastKey();
                int p = 0;

                HoltWintersTraining hTTraining = new HoltWintersTraining();

                // data to forecast
                double[] x = new double[336];
                for (Map.Entry<Integer, Double> entry1 : entry.getValue().entrySet()) {

                    if (entry1.getKey() + 336 > l && p < 336) {
                        x[p] = entry1.getValue();
                        p++;
                    }

                }

                double[] predictions = null;
                int period = 24; // length of season
                int m = 24; // number of points to forecast

                ArrayList<Double> parameters = new ArrayList<Double>();

                //tu treba izdvojiti onih m parametara za trening
                double[] actualDataArray = new double[m];
                // With x fixed at 336, training uses 312 input points and 24 held-back points.
                double[] forecastDataArray = new double[x.length - m];

                int count = 0;
                for (int j = x.length - m; j < x.length; j++) {
                    actualDataArray[count] = x[j];
                    count++;
                }

                count = 0;
                for (int u = 0; u < x.length - m; u++) {
                    forecastDataArray[count] = x[u];
                    count++;
                }

                //tu se uce parametri
                parameters = hTTraining.trainParameters(forecastDataArray, actualDataArray, period, m);

                predictions = HoltWinters.forecast(forecastDataArray, parameters.get(0), parameters.get(1), parameters.get(2), period, m);

                int count3 = 0;
                int k = usageBy.lastKey();
                k++;
                for (double prediction : predictions) {
                    if (count3 >= predictions.length - m) {
                        // Keys above lastKey are added to the inner TreeMap only. The outer map is
                        // not structurally changed, so iterating it continues.
                        usageBy.put(k, prediction);
                        k++;
                    }
                    count3++;
                }
                // Putting back an existing key replaces the value without a structural change to
                // the map being iterated.
                currentCustomerUsage.put(entry.getKey(), usageBy);
            }
        }
    }

    /**
     * dodaje novu tariffSpecTransaction u mapu tarifa te
     * povecava revenue za tu specifikaciju
     * 
     * @param ttx
     * @param timeslotIndex
     */

    public void addTariffSpecTransaction(TariffTransaction ttx, int timeslotIndex) {
        TariffSpecification specification = ttx.getTariffSpec();

        // This per-timeslot total sums the charge of every transaction type, not only CONSUME.
        if (tariffRevenueIVO.containsKey(timeslotIndex)) {
            Double charge = tariffRevenueIVO.get(timeslotIndex);
            charge += ttx.getCharge();

            tariffRevenueIVO.put(timeslotIndex, charge);

        } else {
            tariffRevenueIVO.put(timeslotIndex, ttx.getCharge());
        }

        // CONSUME charges accumulate in tariffSpecRevenue, and all other types accumulate in
        // tariffSpecRevenueOther. Both types share one list in tariffSpecTransactions.
        if (TariffTransaction.Type.CONSUME == ttx.getTxType()) {// potrosnja
            // The branch depends on whether the spec already has any transaction of either type,
            // not on the revenue map. A spec seeded with 0.0 by addMyCurrentTariffs still gets its
            // first charge written here.
            if (tariffSpecTransactions.containsKey(specification)) {
                List<TariffTransaction> listTransaction = tariffSpecTransactions.get(specification);
                listTransaction.add(ttx);

                Double charge = tariffSpecRevenue.getOrDefault(specification, 0.0);
                charge += ttx.getCharge();

                tariffSpecRevenue.put(specification, charge);
            } else {
                List<TariffTransaction> listTransaction = new ArrayList<TariffTransaction>();
                listTransaction.add(ttx);
                tariffSpecTransactions.put(specification, listTransaction);
                tariffSpecRevenue.put(specification, ttx.getCharge());
            }
        } else {// ostale vrste transakcija
            if (tariffSpecTransactions.containsKey(specification)) {
                List<TariffTransaction> listTransaction = tariffSpecTransactions.get(specification);
                listTransaction.add(ttx);

                Double charge = tariffSpecRevenueOther.getOrDefault(specification, 0.0);
                charge += ttx.getCharge();

                tariffSpecRevenueOther.put(specification, charge);
            } else {
                List<TariffTransaction> listTransaction = new ArrayList<TariffTransaction>();
                listTransaction.add(ttx);
                tariffSpecTransactions.put(specification, listTransaction);
                tariffSpecRevenueOther.put(specification, ttx.getCharge());
            }
        }

        // Only specs registered through addProductionTariff accumulate energy here. The kWh of
        // every transaction type for that spec is added.
        if (this.renewableProductionTariffs.get(ttx.getTariffSpec()) != null) {
            double kWh = this.renewableProductionTariffs.get(ttx.getTariffSpec());
            this.renewableProductionTariffs.put(ttx.getTariffSpec(), kWh + ttx.getKWh());
        }

    }

    /**
     * dodaje novu vrijednost u mapu tariffEnergyTransaction te
     * povecava energiju za podnesenu specifikaciju
     * 
     * @param tariffTransaction
     * @param timeslotIndex
     */

    public void addTariffTimeslotEnergyTransaction(TariffTransaction tariffTransaction, int timeslotIndex) {
        TariffSpecification tariffSpecification = tariffTransaction.getTariffSpec();

        // Energy is summed per timeslot and per spec. Timeslots are kept in ascending order
        // because the outer map is a TreeMap.
        if (this.tariffEnergyTransaction.containsKey(timeslotIndex)) {
            if (this.tariffEnergyTransaction.get(timeslotIndex).containsKey(tariffSpecification)) {
                this.tariffEnergyTransaction.get(timeslotIndex).put(tariffSpecification, this.tariffEnergyTransaction.get(timeslotIndex).get(tariffSpecification) + tariffTransaction.getKWh());
            } else {
                this.tariffEnergyTransaction.get(timeslotIndex).put(tariffSpecification, tariffTransaction.getKWh());
            }
        } else {
            HashMap<TariffSpecification, Double> map = new HashMap<>();
            map.put(tariffSpecification, tariffTransaction.getKWh());
            this.tariffEnergyTransaction.put(timeslotIndex, map);
        }

    }

    /**
     * vraca ukupnu energiju svih tarifa u podnesenom timeslotu
     * 
     * @param timeslotIndex
     * @return
     */
    public double getCumulativeTransaction(int timeslotIndex) {
        double result = 0.0;

        // A timeslot with no transactions counts as zero energy.
        if (!this.tariffEnergyTransaction.containsKey(timeslotIndex)) {
            return 0.0;
        }

        for (Map.Entry<TariffSpecification, Double> entry : this.tariffEnergyTransaction.get(timeslotIndex).entrySet()) {
            result += entry.getValue();
        }

        return result;
    }

    /**
     * vraca trenutnu vrijednost energije za podnesenu specifikaciju
     * 
     * @param specID
     * @param timeslot
     * @return
     */
    public double getTransaction(long specID, int timeslot) {
        if (!this.tariffEnergyTransaction.containsKey(timeslot)) {
            return 0.0;
        }

        // Specs are matched by id with a linear scan. An id not present in that timeslot yields
        // 0.0.
        for (TariffSpecification ts : this.tariffEnergyTransaction.get(timeslot).keySet()) {
            if (ts.getId() == specID) {
                return this.tariffEnergyTransaction.get(timeslot).get(ts);
            }
        }

        return 0.0;
    }

    /**
     * Per customer and timeslot, index 0 holds total kWh and index 1 holds kWh per customer. The
     * division is floating point, so a customer count of 0 gives Infinity or NaN rather than an
     * exception.
     */
    public void trackCustomerEnergyUsage(TariffTransaction ttx, int timeslotIndex) {
        // za svaki tx pamtim ukupnu potrosnju kupca i potrosnju po korisniku u tom timeslotu

        CustomerInfo customerInfo = ttx.getCustomerInfo();
        if (customerEnergyUsage.containsKey(customerInfo)) {
            TreeMap<Integer, ArrayList<Double>> energyUsage = customerEnergyUsage.get(customerInfo);
            double first = ttx.getKWh();
            double second = ttx.getKWh() / ttx.getCustomerCount();

            if (energyUsage.containsKey(timeslotIndex)) {
                ArrayList<Double> list = energyUsage.get(timeslotIndex);
                // Several transactions for the same customer in one timeslot are summed into the
                // running totals.
                first += list.get(0);
                second += list.get(1);
                list.add(0, first);
                list.add(1, second);

                energyUsage.put(timeslotIndex, list);
            } else {
                ArrayList<Double> list = new ArrayList<Double>();
                list.add(0, first);
                list.add(1, second);
                energyUsage.put(timeslotIndex, list);
            }
            // This relies on predictionMapping having created a usage map for this customer. The
            // observed total overwrites any forecast stored at this timeslot.
            TreeMap<Integer, Double> UsageByCustomer = currentCustomerUsage.get(customerInfo);
            UsageByCustomer.put(timeslotIndex, first);
            currentCustomerUsage.put(customerInfo, UsageByCustomer);
            customerEnergyUsage.put(customerInfo, energyUsage);
        } else {
            TreeMap<Integer, ArrayList<Double>> energyUsage = new TreeMap<Integer, ArrayList<Double>>();
            ArrayList<Double> list = new ArrayList<Double>();
            double first = ttx.getKWh();
            double second = ttx.getKWh() / ttx.getCustomerCount();
            list.add(0, first);
            list.add(1, second);
            energyUsage.put(timeslotIndex, list);

            // A customer's first transaction also requires a map already built from bootstrap data
            // in currentCustomerUsage.
            TreeMap<Integer, Double> UsageByCustomer = currentCustomerUsage.get(customerInfo);
            UsageByCustomer.put(timeslotIndex, first);
            currentCustomerUsage.put(customerInfo, UsageByCustomer);
            customerEnergyUsage.put(customerInfo, energyUsage);
        }
    }

    /**
     * vraca mapu usage za pojedinog kupca
     * 
     * @return
     */
    public HashMap<CustomerInfo, TreeMap<Integer, ArrayList<Double>>> getCustomerEnergyUsage() {
        return this.customerEnergyUsage;
    }

    /**
     * izbacuje sve transakcije i revenueove za danu specifikaciju
     * 
     * @param ttx
     */
    public void removeTariffSpecTransaction(TariffSpecification ttx) {
        // Only the transaction list and the CONSUME revenue are dropped. tariffSpecRevenueOther,
        // production energy and the per-timeslot energy entries for this spec are kept.
        this.tariffSpecTransactions.remove(ttx);
        this.tariffSpecRevenue.remove(ttx);
    }

    /**
     * vraca mapu zarada za svaku specifikaciju
     * 
     * @return
     */
    public HashMap<TariffSpecification, Double> getTariffsRevenues() {
        return this.tariffSpecRevenue;
    }

    /**
     * mapa koja za svaku tariff specification pamti u kojem je timeslotu objavljena
     * 
     * @return
     */
    public HashMap<TariffSpecification, Integer> getTariffPublicationTimeslot() {
        return this.tariffSpecPublished;
    }

    /**
     * Dodaje tarife protivnickih agenata u listu {@link #competingTariffs}.
     * 
     * @param spec
     */
    public void processTariffSpecification(TariffSpecification spec, BrokerContext broker) {
        // Brokers are compared by username. Tariffs published by this broker are never recorded as
        // competing.
        if (!broker.getBroker().getUsername().equals(spec.getBroker().getUsername())) {
            addCompetingTariff(spec);
        }
    }

    /**
     * Dodaje tarifu u listu {@link #competingTariffs}.
     * 
     * @param spec
     */
    private void addCompetingTariff(TariffSpecification spec) {
        List<TariffSpecification> result = competingTariffs.get(spec.getPowerType());
        if (result == null) {
            result = new ArrayList<TariffSpecification>();
            competingTariffs.put(spec.getPowerType(), result);
        }
        // The spec is appended to the list even if it was received before. Only the timeslot map
        // rejects repeats.
        result.add(spec);
        // keep track of when we received this information

        int timeslotIndex = timeslotRepo.currentSerialNumber();
        // The first timeslot a spec was received in is kept. Later receipts are only logged.
        if (competingTariffsByTimeslot.get(spec) == null) {
            competingTariffsByTimeslot.put(spec, timeslotIndex);
        } else {
            System.out.println("Tarifa: " + spec.getId() + " je vec u mapi competing tariffs");
        }

        // The analysis runs after every added tariff on the complete maps, not only on the new
        // spec.
        TariffStrategy_TODO.analyzeCompetingTariffs(competingTariffs, competingTariffsByTimeslot, timeslotIndex);
    }

    public HashMap<PowerType, List<TariffSpecification>> getCompetingTariffs() {
        return this.competingTariffs;
    }

    public HashMap<PowerType, List<TariffSpecification>> getMyTariffs() {
        return this.myTariffs;
    }

    public TimeslotRepo getTimeslotRepo() {
        return this.timeslotRepo;
    }

    public HashMap<CustomerInfo, TreeMap<Integer, Double>> getCurrentCustomerUsage() {
        return this.currentCustomerUsage;
    }

    public HashMap<TariffSpecification, Double> getRenewableProductionTariffs() {
        return this.renewableProductionTariffs;
    }

    public HashMap<TariffSpecification, Integer> getCompetingTariffsByTimeslot() {
        return this.competingTariffsByTimeslot;
    }

    public ReportService getReportService() {
        return this.reportService;
    }

    public HashMap<TariffSpecification, TariffType> getTariffSpecType() {
        return this.tariffSpecType;
    }

    public Map<Integer, HashMap<TariffSpecification, Double>> getTariffEnergyTransaction() {
        return this.tariffEnergyTransaction;
    }

    public ArrayList<Strategy> getStrategies() {
        return this.portfolioManagerService.getStrategies();
    }

    public HashMap<Integer, Double> getTariffRevenueIVO() {
        return this.tariffRevenueIVO;
    }

    public HashMap<TariffSpecification, Double> getTariffSpecRevenueOther() {
        return this.tariffSpecRevenueOther;
    }

}
