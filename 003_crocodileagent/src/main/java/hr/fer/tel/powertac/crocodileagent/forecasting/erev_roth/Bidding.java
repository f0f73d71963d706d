/*
 * Turns a forecasted price and quantity into a suggested bid under one of five fixed strategies,
 * chosen by the ActionType given at construction or by setType. calculateFinalPriceAndQuantity
 * writes its result into finalPrice and finalQuantity, which are read back through the getters, so
 * it must be called before they are read.
 */
package hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth;

/**
 * One of five fixed strategies. Its ActionType picks the branch in calculateFinalPriceAndQuantity.
 */
public class Bidding extends Action {
    
    /**
     * Suggested final price
     */
    private double finalPrice;
    
    /**
     * Suggested final quantity
     */
    private double finalQuantity;
    
    /**
     * Type of strategy
     */
    private ActionType type;

    /**
     * Constructor for setting the Action type
     *
     * @param biddingType ActionType
     */
    public Bidding(ActionType biddingType) {
        this.type = biddingType;
    }

    /**
     * Suggestion of Final Price and Final Quantity for each strategy (action)
     * @param forecastedPrice forecasted price
     * @param forecastedQuantity forecasted quantity
     */
    @Override
    public void calculateFinalPriceAndQuantity(double forecastedPrice, double forecastedQuantity) {
        // Defaults to the forecast unchanged, which is what remains if type matches no branch,
        // such as null.
        finalPrice = forecastedPrice;
        finalQuantity = forecastedQuantity;

        // Each strategy branches on the sign of the quantity: a positive quantity takes the first
        // arm, zero or negative the second. For example, price 50 and quantity 10 give 50 and 12
        // here, while price 50 and quantity -10 give 45 and -1.
        if (type == ActionType.FIRST_STRATEGY) {
            if (forecastedQuantity > 0) {
                finalPrice = forecastedPrice * 1;
                finalQuantity = forecastedQuantity * 1.2;
            } else {
                finalPrice = forecastedPrice * 0.9;
                finalQuantity = forecastedQuantity * 0.1;
            }
        } else if (type == ActionType.SECOND_STRATEGY) {



            if (forecastedQuantity > 0) {
                finalPrice = forecastedPrice;
                finalQuantity = forecastedQuantity * 1.1;
            } else {
                finalPrice = forecastedPrice;
                finalQuantity = forecastedQuantity * 0.2;
            }
        } else if (type == ActionType.THIRD_STRATEGY) {

            if (forecastedQuantity > 0) {
                finalPrice = forecastedPrice * 1;
                finalQuantity = forecastedQuantity;
            } else {
                // Across the strategies, non-positive quantities are scaled to between a tenth and
                // three tenths of the forecast, so -10 becomes -3 here.
                finalPrice = forecastedPrice;
                finalQuantity = forecastedQuantity * 0.3;
            }
        } else if (type == ActionType.FOURTH_STRATEGY) {

            if (forecastedQuantity > 0) {
                finalPrice = forecastedPrice * 0.9;
                finalQuantity = forecastedQuantity * 0.9;
            } else {
                finalPrice = forecastedPrice;
                finalQuantity = forecastedQuantity * 0.2;
            }
        }
        else if (type == ActionType.FIFTH_STRATEGY) {

            if (forecastedQuantity > 0) {
                finalPrice = forecastedPrice * 0.9;
                finalQuantity = forecastedQuantity * 1.0;
            } else {
                // The only case that raises the price, by 10%, for zero or negative quantities; a
                // price of 40 becomes 44.
                finalPrice = forecastedPrice * 1.1;
                finalQuantity = forecastedQuantity * 0.1;
            }
        }
    }

    public double getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(double finalPrice) {
        this.finalPrice = finalPrice;
    }

    public double getFinalQuantity() {
        return finalQuantity;
    }

    public void setFinalQuantity(double finalQuantity) {
        this.finalQuantity = finalQuantity;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    /**
     * Returns this same object, not a copy.
     */
    public Bidding getBidding() {
        return this;
    }

    @Override
    public ActionType getType() { return this.type; }
}
