/*
 * Exercises HoltWinters.forecast and HoltWintersTraining. The forecast result holds one fitted
 * value per input point followed by the forecasts. The training list holds three chosen weights
 * and then their error. A noise-free seasonal series must come back exactly, a straight line must
 * be extended, and trained weights must beat a deliberately bad choice on a held-out day of noisy
 * data.
 */
package hr.fer.tel.powertac.crocodileagent.forecasting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Random;

import org.junit.Test;

public class HoltWintersTest {

    private static final double[] PATTERN = {2, 6, 4, 8};

    @Test
    public void forecastContinuesASeasonalSeries() {
        double[] y = new double[12];
        for (int t = 0; t < y.length; t++) {
            y[t] = 10 + PATTERN[t % 4];
        }
        // Season length 4 matches PATTERN, and 6 forecasts after 12 points give 12 + 6 = 18
        // values.
        double[] result = HoltWinters.forecast(y, 0.5, 0.3, 0.2, 4, 6);
        assertEquals(18, result.length);
        // With no noise and no trend, every value, fitted or forecast, must equal the pattern
        // continued; for example result[13] = 10 + PATTERN[1] = 16.
        for (int t = 0; t < result.length; t++) {
            assertEquals("value " + t, 10 + PATTERN[t % 4], result[t], 1e-9);
        }
    }

    @Test
    public void forecastExtendsATrend() {
        // with full smoothing of level and trend the one-step values catch up with the line after
        // two steps, and the forecasts extend it
        double[] y = {0, 1, 2, 3, 4};
        // Season length 1 leaves only level and trend. 5 points and 2 forecasts give 7 values, of
        // which result[5] and result[6] continue the line to 5 and 6.
        double[] result = HoltWinters.forecast(y, 1.0, 1.0, 0.0, 1, 2);
        assertEquals(3.0, result[3], 1e-9);
        assertEquals(5.0, result[5], 1e-9);
        assertEquals(6.0, result[6], 1e-9);
    }

    @Test
    public void trainingBeatsAPoorChoice() {
        Random random = new Random(3);
        double[] series = new double[192];
        for (int t = 0; t < series.length; t++) {
            // Eight days of hourly values: a 24-hour sine around 40 with amplitude 10, plus unit
            // Gaussian noise made repeatable by seed 3.
            series[t] = 40 + 10 * Math.sin(2 * Math.PI * t / 24) + random.nextGaussian();
        }
        // The first 168 values, one week, are the history; the last 24 are held back as the day to
        // forecast.
        double[] history = java.util.Arrays.copyOf(series, 168);
        double[] actual = java.util.Arrays.copyOfRange(series, 168, 192);
        HoltWintersTraining training = new HoltWintersTraining();
        ArrayList<Double> parameters = training.trainParameters(history, actual, 24, 24);
        double error = mape(HoltWinters.forecast(history, parameters.get(0), parameters.get(1), parameters.get(2), 24, 24), actual);
        assertTrue(error < mape(HoltWinters.forecast(history, 1.0, 1.0, 1.0, 24, 24), actual));
        assertEquals("the error of the chosen parameters", error, parameters.get(3), 1e-9);
        assertEquals("a second training starts afresh", parameters, training.trainParameters(history, actual, 24, 24));
    }

    /**
     * Takes the last actual.length forecasts, e.g. indices 168 to 191 of a 192-value result, and
     * pairs them with actual before computing MAPE.
     */
    private static double mape(double[] predictions, double[] actual) {
        ArrayList<Double> forecast = new ArrayList<>();
        ArrayList<Double> real = new ArrayList<>();
        for (int i = 0; i < actual.length; i++) {
            forecast.add(predictions[predictions.length - actual.length + i]);
            real.add(actual[i]);
        }
        return ErrorCalculation.calculateMAPE(forecast, real);
    }
}
