package hr.fer.tel.powertac.crocodileagent.forecasting;

import java.util.ArrayList;
import java.util.Collections;

public class ErrorCalculation {
    /**
     * Method for calculation of MAPE (Mean Absolute Percentage Error)
     *
     * @param forecastedValues Forecasted values
     * @param actualValues Actual values
     * @return calculated values
     * */
    public static double calculateMAPE(ArrayList<Double> forecastedValues, ArrayList<Double> actualValues) {
        double calculatedMAPE = 0;
        double sum = 0;
        int size = 0;
        // Lists of different length only print a message and return 0, the same value as a perfect
        // forecast.
        if(forecastedValues.size() == actualValues.size()) {
            size = forecastedValues.size();
            for (int i = 0; i < forecastedValues.size(); i++) {
                // Each term is divided by the actual value. Example: actual 50 and forecast 45 add
                // 0.1. An actual 0 makes the sum infinite, or NaN when the forecast is also 0.
                sum = sum +  Math.abs((actualValues.get(i)-forecastedValues.get(i))/actualValues.get(i));
            }
            // Empty lists give 0/0, so the result is NaN.
            calculatedMAPE = (sum/size)*100;
        } else {
            System.out.println("Size doesnt match");
        }

        return calculatedMAPE;
    }

    /**
     * Method for calculation of MSE (Mean Squared Error)
     *
     * @param forecastedValues Forecasted values
     * @param actualValues Actual values
     * @return calculated values
     * */
    public static double calculateMSE(ArrayList<Double> forecastedValues, ArrayList<Double> actualValues) {
        double calculatedMSE = 0;
        double sum = 0;
        int size = 0;
        if(forecastedValues.size() == actualValues.size()) {
            size = forecastedValues.size();
            for (int i = 0; i < forecastedValues.size(); i++) {
                sum = sum +  Math.pow(actualValues.get(i) - forecastedValues.get(i),2);
            }
            // Mismatched sizes again return 0, and empty lists give NaN. RMSE inherits both.
            calculatedMSE = sum/size;
        } else {
            System.out.println("Size doesnt match");
        }

        return calculatedMSE;
    }

    /**
     * Method for calculation of RMSE (Root Mean Squared Error)
     *
     * @param forecastedValues Forecasted values
     * @param actualValues Actual values
     * @return calculated values
     * */

    public static double calculateRMSE(ArrayList<Double> forecastedValues, ArrayList<Double> actualValues) {
        double calculatedRMSE = 0;
        calculatedRMSE = Math.sqrt(calculateMSE(forecastedValues, actualValues));

        return calculatedRMSE;
    }

    /**
     * Method for calculation of NRMSE (Normalized Root Mean Squared Error)
     *
     * @param forecastedValues Forecasted values
     * @param actualValues Actual values
     * @return calculated values
     * */

    public static double calculateNRMSE(ArrayList<Double> forecastedValues, ArrayList<Double> actualValues) {
        double calculatedNRMSE = 0;

        // Both throw on an empty list. The range comes from the actual values only, so equal
        // actual values divide by zero.
        double max = Collections.max(actualValues);
        double min = Collections.min(actualValues);

        calculatedNRMSE = calculateRMSE(forecastedValues, actualValues)/(max-min);

        return calculatedNRMSE;
    }


}
