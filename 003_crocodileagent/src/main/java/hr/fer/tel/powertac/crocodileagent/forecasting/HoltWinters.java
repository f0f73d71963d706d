package hr.fer.tel.powertac.crocodileagent.forecasting;

/**
 * Additive Holt-Winters method (triple exponential smoothing): level, trend and a season of
 * {@code period} values, each smoothed by its own factor.
 */
public class HoltWinters {

    /**
     * @param y      the series; at least two seasons long, since the first two set the trend
     * @param alpha  level smoothing
     * @param beta   trend smoothing
     * @param gamma  seasonal smoothing
     * @param period length of a season
     * @param m      number of values to forecast past the end of y
     * @return y.length one-step fitted values followed by the m forecasts
     */
    public static double[] forecast(double[] y, double alpha, double beta, double gamma, int period, int m) {
        double firstMean = 0;
        double secondMean = 0;
        for (int i = 0; i < period; i++) {
            firstMean += y[i] / period;
            secondMean += y[i + period] / period;
        }
        double level = firstMean;
        double trend = (secondMean - firstMean) / period;
        double[] season = new double[period];
        for (int i = 0; i < period; i++) {
            season[i] = y[i] - firstMean;
        }

        double[] result = new double[y.length + m];
        for (int t = 0; t < y.length; t++) {
            int s = t % period;
            result[t] = level + trend + season[s];
            double lastLevel = level;
            level = alpha * (y[t] - season[s]) + (1 - alpha) * (level + trend);
            trend = beta * (level - lastLevel) + (1 - beta) * trend;
            season[s] = gamma * (y[t] - level) + (1 - gamma) * season[s];
        }
        for (int h = 1; h <= m; h++) {
            result[y.length + h - 1] = level + h * trend + season[(y.length + h - 1) % period];
        }
        return result;
    }
}
