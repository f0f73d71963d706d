/*
 * Searches a fixed grid for the Holt-Winters smoothing parameters that best predict a held-out
 * series. For each combination it forecasts from rawData, keeps the last testData.length
 * predictions and scores them against testData by MAPE, remembering the lowest score with its
 * alpha, beta and gamma. The returned list and the three getters report that best combination, so
 * the getters mean something only after trainParameters has run.
 */
package hr.fer.tel.powertac.crocodileagent.forecasting;

import java.util.ArrayList;

public class HoltWintersTraining {

    private double alpha = 0;
    private double beta = 0;
    private double gamma = 0;
    private double calcAlpha = 0;
    private double calcBeta = 0;
    private double calcGamma = 0;
    private double[] predictions = null;
    private double calcError = 0;
    /**
     * Starting ceiling for the best MAPE. A combination replaces the stored parameters only if its
     * error is strictly below this, so on ties the first one tried wins.
     */
    private double minError = 500;
    private ArrayList<Double> actualData = new ArrayList<>();
    private ArrayList<Double> trainedData = new ArrayList<>();

    /**
     * @param rawData  original data
     * @param testData actual data used for evaluation
     * @param period   length of a season
     * @param m        number of forecasts
     * @return trained alpha, beta and gamma followed by their error
     */
    public ArrayList<Double> trainParameters(double[] rawData, double[] testData, int period, int m) {

        // Each call starts the search afresh.
        actualData.clear();
        alpha = 0;
        minError = 500;
        for (int p = 0; p < testData.length; p++) {
            actualData.add(testData[p]);
        }

        //calculate parameters
        for (int k = 0; k < 11; k++) {
            beta = 0;
            gamma = 0;
            for (int l = 0; l < 11; l++) {
                gamma = 0;
                // Each of the three loops takes 11 values from 0 to about 1 in steps of 0.1, so
                // 11*11*11 = 1331 forecasts are scored. Repeated addition ends at
                // 0.9999999999999999, not exactly 1.0.
                for (int n = 0; n < 11; n++) {

                    ArrayList<Double> forecastedData = new ArrayList<Double>();
                    predictions = HoltWinters.forecast(rawData, alpha, beta, gamma, period, m);

                    //filter only predicted data (the last testData.length values)
                    int j = predictions.length - testData.length;
                    for (; j < predictions.length; j++) {
                        forecastedData.add(predictions[j]);

                    }
                    // Both lists hold testData.length values, so the size check in calculateMAPE
                    // passes.
                    calcError = ErrorCalculation.calculateMAPE(forecastedData, actualData);
                    if (calcError < minError) {
                        minError = calcError;
                        calcAlpha = alpha;
                        calcBeta = beta;
                        calcGamma = gamma;
                    }


                    gamma = gamma + 0.1;

                }
                beta = beta + 0.1;
            }
            alpha = alpha + 0.1;

        }

        trainedData = new ArrayList<>();

        trainedData.add(calcAlpha);
        trainedData.add(calcBeta);
        trainedData.add(calcGamma);
        trainedData.add(minError);
        return trainedData;
    }

    public double getCalcAlpha() {
        return calcAlpha;
    }

    public double getCalcBeta() {
        return calcBeta;
    }

    public double getCalcGamma() {
        return calcGamma;
    }
}
