package hr.fer.tel.powertac.crocodileagent.forecasting.erev_roth;

/**
 * Results of calculateFinalPriceAndQuantity are not returned. Bidding exposes them through
 * getFinalPrice and getFinalQuantity.
 */
public interface ActionInterface {

    /**
     * Calculates final price and quantity according to the bid strategy
     * 
     * @param forecastedPrice forecasted price
     * @param forecastedQuantity forecasted quantity
     * */
    public void calculateFinalPriceAndQuantity(double forecastedPrice, double forecastedQuantity);

    /**
     * Returns type of bid strategy
     *
     * @return ActionType
     * */
    public Action.ActionType getType();

}
