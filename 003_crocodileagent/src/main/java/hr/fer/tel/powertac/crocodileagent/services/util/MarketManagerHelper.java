/*
 * Spring service that builds wholesale-market bids and learning rewards and writes reports. A
 * Holt-Winters forecast of clearing prices, built from bootstrap prices and cleared trades, feeds
 * the limit price. dynamicPriceCalculation turns a PriceCalculationModel into a Bidding.
 * createBidRecord, populateBidRecord, addBalancingTransaction and calculateRewards share
 * bidRecordMap and ballancingMap. Records for a timeslot must exist before transactions are
 * applied to them or rewards are computed. Several report methods write to POI sheets that are
 * created lazily on first use and kept in fields.
 */
package hr.fer.tel.powertac.crocodileagent.services.util;

import hr.fer.tel.powertac.crocodileagent.core.report.ReportService;
import hr.fer.tel.powertac.crocodileagent.domain.CompetitionConfiguration;
import hr.fer.tel.powertac.crocodileagent.forecasting.HoltWinters;
import hr.fer.tel.powertac.crocodileagent.forecasting.HoltWintersTraining;
import hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth.Action;
import hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth.Bidding;
import hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth.ErevRothImplementation;
import hr.fer.tel.powertac.crocodileagent.interfaces.CompetitionConfigurationAdaptable;
import hr.fer.tel.powertac.crocodileagent.repos.MarketManagerRepo;
import hr.fer.tel.powertac.crocodileagent.repos.TariffManagerRepo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.powertac.common.Broker;
import org.powertac.common.Competition;
import org.powertac.common.MarketTransaction;
import org.powertac.common.Order;
import org.powertac.common.Timeslot;
import org.powertac.common.config.ConfigurableValue;
import org.powertac.common.repo.TimeslotRepo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Helper service for wholesale market bidding, price prediction, reward
 * calculation and reporting.
 */
@Service
public class MarketManagerHelper implements CompetitionConfigurationAdaptable {

    @Autowired
    private ReportService reportService;

    @Autowired
    private TimeslotRepo timeslotRepo;

    @Autowired
    private MarketManagerRepo marketManagerRepo;

    @Autowired
    private TariffManagerRepo tariffManagerRepo;

    @ConfigurableValue(valueType = "String", publish = true)
    private String shouldAdaptToCompetitionConfiguration = "true";

    @ConfigurableValue(valueType = "Double", publish = true)
    private double buyLimitPriceMax; //todo: check if those values can be automagically set with data from 'getBootstrapData()'

    @ConfigurableValue(valueType = "Double", publish = true)
    private double buyLimitPriceMin;

    @ConfigurableValue(valueType = "Double", publish = true)
    private double sellLimitPriceMax;

    @ConfigurableValue(valueType = "Double", publish = true)
    private double sellLimitPriceMin;

    @ConfigurableValue(valueType = "Double", publish = true)
    private double minMWh;

    @ConfigurableValue(valueType = "Double", publish = true)
    private Double buyLastRemainingTryPrice;

    @ConfigurableValue(valueType = "Double", publish = true)
    private Double sellLastRemainingTryPrice;

    /**
     * Scales the price only for bids after the first one in dynamicPriceCalculation.
     */
    @ConfigurableValue(valueType = "Double", publish = true)
    private double priceMultiplier;

    private static Logger log = Logger.getLogger(MarketManagerHelper.class);

    /**
     * Shared by both bidding reports: whichever report runs first names the sheet and fixes its
     * header columns.
     */
    private Sheet wholesaleBiddingSheet;
    private Row header;
    private Random randomGen = new Random();
    private int rowCounter;


    /**
     * Keyed by the serial of the timeslot bid for; each list holds one record per bid placed for
     * it.
     */
    private Map<Integer, List<BidRecord>> bidRecordMap = new HashMap<>();
    /**
     * Outer key is the current serial when a trade cleared, inner key is the target timeslot
     * serial, value is its execution price.
     */
    private Map<Integer, Map<Integer, Double>> priceRecordMap = new HashMap<>();
    private Map<Integer, DescriptiveStatistics> descriptivePriceMap = new HashMap<>();
    /**
     * Keyed by posted timeslot index; a later charge for the same index replaces the earlier one.
     */
    private Map<Integer, Double> ballancingMap = new HashMap<>();

    /**
     * Starts inverted so the first reward seen becomes both extremes; a first reward of 1 sets min
     * and max to 1.
     */
    private double minReward = 100D;
    private double maxReward = -100D;

    private Sheet clearedTradesSheet;
    private int clearedTradesRowCounter;
    private Row clearedTradesHeader;

    /**
     * Report for Holt-Winters model. Report column structure is timeslot,
     * bidded price, cleared price.
     *
     * @param tx cleared market transaction
     * @param lastTry last try
     */
    public void generateHoltWintersReport(MarketTransaction tx, Order lastTry) {
        if (wholesaleBiddingSheet == null) {
            wholesaleBiddingSheet = reportService
                    .createNewSheet("Bidding&clearing (HW)");
        }
        if (header == null) {
            header = wholesaleBiddingSheet.createRow(0);
            header.createCell(0).setCellValue("Timeslot");
            header.createCell(1).setCellValue("Bidded");
            header.createCell(2).setCellValue("Cleared");
            // Rows start at 1 because row 0 is the header.
            rowCounter = 0;
        }
        rowCounter++;
        Row row = wholesaleBiddingSheet.createRow(rowCounter);
        row.createCell(0).setCellValue(tx.getTimeslot().getSerialNumber());
        row.createCell(1).setCellValue(lastTry.getLimitPrice());
        row.createCell(2).setCellValue(tx.getPrice());
    }

    /**
     * Report for Erev-Roth model. Report column structure is timeslot,
     * bidded price, cleared price, reward.
     *
     * @param tx cleared market transaction
     * @param lastTry last try
     * @param erevRothImplementation learning implementation providing the reward
     */
    public void generateErevRothReport(MarketTransaction tx, Order lastTry, ErevRothImplementation erevRothImplementation) {
        if (wholesaleBiddingSheet == null) {
            wholesaleBiddingSheet = reportService
                    .createNewSheet("Bidding&clearing (ErevRoth)");
        }
        if (header == null) {
            header = wholesaleBiddingSheet.createRow(0);
            header.createCell(0).setCellValue("Timeslot");
            header.createCell(1).setCellValue("Bidded");
            header.createCell(2).setCellValue("Cleared");
            header.createCell(3).setCellValue("Reward");
            header.createCell(4).setCellValue("Probability(a1)");
            header.createCell(5).setCellValue("Probability(a2)");
            header.createCell(6).setCellValue("Probability(a3)");
            header.createCell(7).setCellValue("Probability(a4)");
            header.createCell(8).setCellValue("Probability(a5)");

            rowCounter = 0;
        }
        rowCounter++;
        Row row = wholesaleBiddingSheet.createRow(rowCounter);
        row.createCell(0).setCellValue(tx.getTimeslot().getSerialNumber());
        row.createCell(1).setCellValue(lastTry.getLimitPrice());
        row.createCell(2).setCellValue(tx.getPrice());
        // The reward is written as lowercase text, not as a number.
        row.createCell(3).setCellValue(erevRothImplementation.getReward().toString().toLowerCase());
    }

    /**
     * Predicts the clearing price for the given timeslot with a Holt-Winters
     * model trained on recent clearing prices.
     */
    public double pricePredicion(Timeslot timeslot) {
        // The seasonal period and the length of the held-out window are both one day of hourly
        // slots.
        int period = 24;
        HoltWintersTraining hWTraining = new HoltWintersTraining();
        int m = 24;
        double[] actualDataArray = new double[m];
        // With 192 - 24 = 168 points for fitting, current serial 400 gives a fitting window of
        // 208..375 and a held-out window of 376..399.
        double[] forecastDataArray = new double[192 - m];
        double[] predictions = null;

        ArrayList<Double> parameters = new ArrayList<Double>();

        double tempValue = 0;
        int count = 0;
        for (int i = timeslotRepo.currentSerialNumber() - m; i < timeslotRepo
                .currentSerialNumber(); i++) {
            // timeslots before 361 are covered by bootstrap data
            if (i < 361) {
                // The bootstrap array is read at i - 25, so timeslot 376 would read index 351.
                actualDataArray[count] = marketManagerRepo
                        .getMarketBootstrapData().getMarketPrice()[i - 25];
                tempValue = actualDataArray[count];
            } else {
                // Timeslot i's own clearing price is read; with no cleared trades for it, the
                // previous price is carried forward. tempValue starts at 0 in this loop.
                if (marketManagerRepo.getClearedTradesForTimeslot(i) != null) {
                    actualDataArray[count] = marketManagerRepo
                            .getClearedTradesForTimeslot(i).get(0)
                            .getExecutionPrice();
                    tempValue = actualDataArray[count];
                } else {
                    actualDataArray[count] = tempValue;
                }
            }
            count++;
        }
        count = 0;
        // tempValue is not reset, so a gap at the start of this window repeats the last value from
        // the held-out window.
        for (int j = timeslotRepo.currentSerialNumber() - 192; j < timeslotRepo
                .currentSerialNumber() - m; j++) {
            if (j < 361) {
                // For j = 208 this reads bootstrap index 183.
                forecastDataArray[count] = marketManagerRepo
                        .getMarketBootstrapData().getMarketPrice()[j - 25];
                tempValue = forecastDataArray[count];
            } else {
                if (marketManagerRepo.getClearedTradesForTimeslot(j) != null) {
                    forecastDataArray[count] = marketManagerRepo
                            .getClearedTradesForTimeslot(j).get(0)
                            .getExecutionPrice();
                    tempValue = forecastDataArray[count];
                } else {
                    forecastDataArray[count] = tempValue;
                }
            }
            count++;
        }
        // The last 24 real prices are used to tune the three smoothing parameters against a
        // forecast made from the earlier window.
        parameters = hWTraining.trainParameters(forecastDataArray, actualDataArray, period, m);
        predictions = HoltWinters.forecast(forecastDataArray,
                parameters.get(0), parameters.get(1),
                parameters.get(2), period, m);

        // Picks the step for the target timeslot from the last 24 forecast values. Target
        // current+1 gives offset 0 and current+24 gives the last element. The target must lie in
        // that range to keep the index inside the array.
        return predictions[predictions.length - 24
                + (timeslot.getSerialNumber()
                - timeslotRepo.currentSerialNumber() - 1)];
    }

    /**
     * The result comes only from pricePredicion; the old limit price is looked up and logged but
     * does not affect it.
     */
    public Double computeLimitPrice2 (Timeslot timeslot,
                                      double amountNeeded,
                                      HashMap<Timeslot, Order> lastOrder)
    {
        log.debug("Compute limit2 for " + amountNeeded
                + ", timeslot " + timeslot.getSerialNumber());
        // set the price limit based on how badly we need the power
        Double oldLimitPrice;
        if (amountNeeded > 0.0) {
            oldLimitPrice = buyLimitPriceMax;
        } else {
            oldLimitPrice = sellLimitPriceMax;
        }

        Order lastTry = lastOrder.get(timeslot);
        if (lastTry != null) {
            log.debug("lastTry: " + lastTry.getMWh() + " at "
                    + lastTry.getLimitPrice());
        }
        if (lastTry != null && Math.signum(amountNeeded) == Math.signum(lastTry
                .getMWh())) {
            oldLimitPrice = lastTry.getLimitPrice();
            log.debug("old limit price: " + oldLimitPrice);
        }

        return pricePredicion(timeslot);

    }

    /**
     * Spreads a random price between the previous limit and the minimum, widening toward the
     * minimum as fewer tries remain.
     */
    private Double computeLimitPrice(Timeslot timeslot, double amountNeeded,
                                     HashMap<Timeslot, Order> lastOrder)
    {
        log.debug("Compute limit for " + amountNeeded
                + ", timeslot " + timeslot.getSerialNumber());
        // set the price limit based on how badly we need the power
        Double oldLimitPrice;
        double minPrice;
        if (amountNeeded > 0.0) {
            // buying
            oldLimitPrice = buyLimitPriceMax;
            minPrice = buyLimitPriceMin;
        } else {
            // selling
            oldLimitPrice = sellLimitPriceMax;
            minPrice = sellLimitPriceMin;
        }
        Order lastTry = lastOrder.get(timeslot);
        if (lastTry != null) {
            log.debug("lastTry: " + lastTry.getMWh() + " at "
                    + lastTry.getLimitPrice());
        }
        if (lastTry != null && Math.signum(amountNeeded) == Math.signum(lastTry
                .getMWh())) {
            oldLimitPrice = lastTry.getLimitPrice();
            log.debug("old limit price: " + oldLimitPrice);
        }

        double newLimitPrice = minPrice; // default
        Timeslot current = timeslotRepo.currentTimeslot();
        // Tries left before the market closes the target timeslot.
        int remainingTries = timeslot.getSerialNumber()
                - current.getSerialNumber() - Competition.currentCompetition()
                .getDeactivateTimeslotsAhead();
        log.debug("remainingTries: " + remainingTries);
        if (remainingTries > 0) {
            // we'll try again, so just do the default
            double range = (newLimitPrice - oldLimitPrice) * 2.0
                    / remainingTries;
            log.debug("oldLimitPrice=" + oldLimitPrice + ", range=" + range);
            // Example: min -45, old -10 and 4 tries give range -17.5, so the price falls in
            // -27.5..-10. Math.max keeps it at or above the minimum.
            double computedPrice = oldLimitPrice + randomGen.nextDouble()
                    * range;
            return Math.max(newLimitPrice, computedPrice);
        }
        else {
            // Null means the timeslot can no longer be bid for.
            return null;
        }
    }

    /**
     * Returns the shortfall but never less than 1% of needed. With needed 100, balance 95 gives 5,
     * and balance 99.5 gives 1.
     */
    public double calculateRemainingAmmount (double needed, double currentBalance) {
        if (needed - currentBalance > 0.01 * needed) {
            return  needed - currentBalance;
        }
        else {
            return 0.01 * needed;
        }
    }
    
    public Bidding dynamicPriceCalculation(
            PriceCalculationModel priceCalculationModel
    )
    {

        // The range shrinks with more tries remaining. For example, min 50, old 20 and 3 tries
        // give 60 / 4.5 = 13.3.
        double range = (priceCalculationModel.getMinPrice()
                - priceCalculationModel.getOldLimitPrice()) * 2.0
                / (1.5 * priceCalculationModel.getRemainingTries());
        log.debug("oldLimitPrice="
                + priceCalculationModel.getOldLimitPrice() + ", range=" + range);
        double computedPrice = priceCalculationModel.getOldLimitPrice()
                + priceCalculationModel.getRandomGen().nextDouble() * range;

        // choose an action
        if (priceCalculationModel.getChosenAction() == null)
        {
            Bidding bidding = new Bidding(Action.ActionType.FIRST_STRATEGY);
            bidding.calculateFinalPriceAndQuantity(Math.max(priceCalculationModel.getNewLimitPrice(),
                            computedPrice), priceCalculationModel.getAmountNeeded()
            );
            priceCalculationModel.setChosenAction(bidding);
        }
        else {
            priceCalculationModel.getChosenAction()
                    .calculateFinalPriceAndQuantity(priceMultiplier * Math.max(
                            priceCalculationModel.getNewLimitPrice(), computedPrice),
                            priceCalculationModel.getAmountNeeded());
        }
        // The model's chosen action is changed in place, so the caller sees the updated Bidding
        // through the model.
        return priceCalculationModel.getChosenAction().getBidding();

    }


    @Override
    public void adaptToCompetitionConfiguration(CompetitionConfiguration competitionConfiguration)
    {
        // Only the exact string "true" triggers adaptation; any other value except "false" just
        // logs a warning.
        if (shouldAdaptToCompetitionConfiguration.equals("true")) {
            Double balancingCost = competitionConfiguration.getBalancingCost();

            if (balancingCost != null) {
                balancingCost = balancingCost*1000; // from kWh to MWh
                // Math.abs makes the sign of the configured cost irrelevant. A cost of 0.05 gives
                // 50 per MWh, so buy min -45, buy last try -50, sell min 45 and sell last try 50.
                buyLimitPriceMin = -1 * Math.abs(balancingCost) * 0.90;
                buyLastRemainingTryPrice = -1 * Math.abs(balancingCost);
                sellLimitPriceMin = Math.abs(balancingCost) * 0.90;
                sellLastRemainingTryPrice = Math.abs(balancingCost);
            }

            log.info("Adapted to competition configuration!");
        } else if (shouldAdaptToCompetitionConfiguration.equals("false")) {
            log.info("I won't adapt to competition configuration "
                    + "(property is set to false)");
        } else {
            log.warn("Property (true/false) for adaptation to competition " +
                    "configuration is not set! Won't adapt.");
        }
    }

    /**
     * Appends the record to the list for its target timeslot, creating the list on the first bid.
     */
    public void createBidRecord(BidRecord bidRecord) {
        List<BidRecord> bidList = new ArrayList<>();
        if (bidRecordMap.get(bidRecord.getTimeslotBiddedForSerial()) == null) {
            bidList.add(bidRecord);
        }
        else {
            bidList = bidRecordMap.get(bidRecord.getTimeslotBiddedForSerial());
            bidList.add(bidRecord);
        }
        bidRecordMap.put(bidRecord.getTimeslotBiddedForSerial(), bidList);
    }

    public void populateBidRecord(MarketTransaction tx) {
        int biddedFor = tx.getTimeslotIndex();
        // A record matches when it was bid in the timeslot just before the one the transaction was
        // posted in.
        int biddedIn = tx.getPostedTimeslotIndex()-1;

        List<BidRecord> bidRecordList = bidRecordMap.get(biddedFor);

        for (BidRecord bidRecord : bidRecordList) {
            if (bidRecord.getTimeslotBiddedInSerial() == biddedIn) {
                // Several transactions for one bid add up both the cleared MWh and the cleared
                // price.
                bidRecord.setAmmountCleared(bidRecord.getAmmountCleared() + tx.getMWh());
                bidRecord.setPriceCleared(bidRecord.getPriceCleared() + tx.getPrice());
            }
        }
    }

    /**
     * Calculate normalized and weighted reward based on the tariff revenue,
     * wholesale impact and balancing cost.
     *
     * @param timeslot - timeslot current
     *
     * @return Map<Integer, ActionRewardModel>
     */
    public Map<Integer, ActionRewardModel> calculateRewards(int timeslot) {
        List<BidRecord> list = bidRecordMap.get(timeslot);
        Map<Integer, ActionRewardModel> rewardMap = new HashMap<>();

        double pseudoReward = 0;

        // If tariff revenue or the balancing charge is missing, the reward is fixed at 1.
        if (tariffManagerRepo.getTariffRevenueIVO() != null
                && tariffManagerRepo.getTariffRevenueIVO().get(timeslot) != null
                && ballancingMap.get(timeslot) != null)
        {
            pseudoReward = (
                    tariffManagerRepo.getTariffRevenueIVO().get(timeslot) == null ?
                            0 :
                            tariffManagerRepo.getTariffRevenueIVO().get(timeslot))
                    + calculateWholesaleImpact(timeslot) - ballancingMap.get(timeslot);
        }
        else {
            pseudoReward = 1;
        }

        if (pseudoReward < minReward) {
            minReward = pseudoReward;
        }
        if (pseudoReward > maxReward) {
            maxReward = pseudoReward;
        }

        // This normalizes against the extremes seen so far. For example, with extremes -20 and 80,
        // a reward of 30 gives 0.5. While all rewards seen are equal, the reward is the best
        // seen and gives 1.
        double normalizedReward = maxReward == minReward ? 1
                : (pseudoReward - minReward) / (maxReward - minReward);
        // Each bid's share is cleared divided by bid amount. For example, 3 of 5 MWh cleared with
        // a normalized reward of 0.5 gives 0.3.
        for (BidRecord bidRecord : list) {

            double customReward = bidRecord.getAmmountCleared() / bidRecord.getAmmountBidded();

            // Keyed by lead time (target minus bid-in timeslot), so two bids with the same lead
            // time keep only the last.
            rewardMap.put(bidRecord.getTimeslotBiddedForSerial() - bidRecord.getTimeslotBiddedInSerial(),
                    new ActionRewardModel(normalizedReward*customReward, bidRecord.getActionType()));
        }
        return rewardMap;
    }

    /**
     * Sums cleared MWh times cleared price over every bid record for the timeslot; records must
     * exist for it.
     */
    private double calculateWholesaleImpact(int timeslot) {
        List<BidRecord> list = bidRecordMap.get(timeslot);
        double sum = 0;

        for (BidRecord bidRecord : list) {
            sum += bidRecord.getAmmountCleared() * bidRecord.getPriceCleared();
        }

        return sum;
    }

    public void addBalancingTransaction(int postedTimeslotIndex, double charge) {
        ballancingMap.put(postedTimeslotIndex, charge);
    }

    /**
     * Writes one row of clearing prices. Each price goes in the column of its offset from
     * timeslotIndex, plus one. For example, index 400 and key 403 land in column 4, under header
     * 3.
     */
    public void outputCleardTradeToSheet(int timeslotIndex,
                                                 Map<Integer, Double> map)
    {
        if (clearedTradesSheet == null) {
            clearedTradesSheet = reportService
                    .createNewSheet("Bidding&clearing (ErevRoth)");
        }
        if (clearedTradesHeader == null) {
            clearedTradesHeader = clearedTradesSheet.createRow(0);
            clearedTradesHeader.createCell(0).setCellValue("Timeslot");
            for (int i = 1; i <= 24; i++) {
                 clearedTradesHeader.createCell(i).setCellValue(i-1);
            }
            clearedTradesRowCounter = 0;
        }
        clearedTradesRowCounter++;
        Row row = clearedTradesSheet.createRow(clearedTradesRowCounter);
        row.createCell(0).setCellValue(timeslotIndex);
        for (Map.Entry<Integer, Double> entry : map.entrySet()) {
            // The +1 skips column 0, which holds the timeslot.
            row.createCell(entry.getKey() - timeslotIndex + 1)
                    .setCellValue(entry.getValue());
        }
    }

    /**
     * Records one clearing price under the current serial and adds it to that serial's running
     * statistics. When the current serial moves forward, the previous serial's prices are written
     * to the sheet.
     */
    public void populateMarketPriceMap(int currentSerialNumber,
                                       int timeslotIndex,
                                       double executionPrice)
    {
        Map<Integer, Double> priceMap = new HashMap<>();

        DescriptiveStatistics descriptiveStatistics = new DescriptiveStatistics();
        if (priceRecordMap.get(currentSerialNumber) == null) {
            // A new serial starts with its next 24 target slots at 0, so slots with no trade still
            // show in the report.
            for(int i=0; i< 24; i++) {
                priceMap.put(currentSerialNumber+i, 0D);
            }
        }
        else {
            priceMap = priceRecordMap.get(currentSerialNumber);
        }

        if (descriptivePriceMap.get(currentSerialNumber) != null) {
            descriptiveStatistics = descriptivePriceMap.get(currentSerialNumber);
        }

        descriptiveStatistics.addValue(executionPrice);
        descriptivePriceMap.put(currentSerialNumber, descriptiveStatistics);

        priceMap.put(timeslotIndex, executionPrice);
        priceRecordMap.put(currentSerialNumber, priceMap);

        // timeslotLocal starts at 0. Each serial's row is written once, when a later serial first
        // arrives and the current serial is past 362.
        if (timeslotLocal < currentSerialNumber && currentSerialNumber > 362) {
            outputCleardTradeToSheet(timeslotLocal, priceRecordMap.get(timeslotLocal));
        }
        timeslotLocal = currentSerialNumber;
    }
    private int timeslotLocal;


    public Order createOrder(Broker broker, int serialNumber,
                             double neededMWh, double computedPrice,
                             double computedQuantity) {
        Order order;
        // Sell quantities are capped at 10 MWh: -25 becomes -10, while -5 and any buy quantity
        // pass through unchanged.
        if (computedQuantity < -10) {
            order = new Order(broker, serialNumber, -10, computedPrice);
        } else {
            order = new Order(broker, serialNumber, computedQuantity, computedPrice);
        }
        return order;
    }

}
