/*
 * Accumulates degrees above the threshold, rounded to whole numbers, over steps where snow exists
 * now or one step earlier and the air exceeds the threshold; any other step resets to 0. With
 * threshold 0, snow throughout and temperatures 0, 3, 4, -1, 2 the result is 0, 3, 7, 0, 2.
 */
package hms.snowmelt;

public class SnowMeltModel {

    private final double[] swe;
    private final double[] airTemp;
    private final double threshold;

    SnowMeltModel(SnowMeltModelBuilder builder) {
        this.swe = builder.swe;
        this.airTemp = builder.airTemp;
        this.threshold = builder.threshold;
    }

    public double[] computeMelt() {
        int numberValues = airTemp.length;
        double[] melt = new double[numberValues];
        for (int i = 1; i < numberValues; i++) {
            boolean notNullSwe = swe[i] > 0 || swe[i - 1] > 0;
            boolean aboveThreshold = airTemp[i] > threshold;
            if (notNullSwe && aboveThreshold) {
                double aboveFreezing = Math.max(0, (airTemp[i] - threshold));
                melt[i] = Math.round(melt[i - 1] + aboveFreezing);
            }
        }
        return melt;
    }

    public static SnowMeltModelBuilder newBuilder() {
        return new SnowMeltModelBuilder();
    }
}
