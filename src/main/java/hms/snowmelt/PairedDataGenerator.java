/*
 * Builds single-curve paired-data containers relating an x value ("ATI") to snowmelt and melt
 * rate. buildMeltContainers reads the input y as melt and derives rates by finite differences.
 * buildResampledContainers reads y as a rate and integrates it with the trapezoid rule on an even
 * grid. buildSplineContainers fits a natural cubic spline through searched knot positions and
 * reports its value and slope. All three rely on interpolate2 for piecewise-linear lookup and on
 * evenlySpacedValues for grids, so every x array they receive must be ascending.
 */
package hms.snowmelt;

import hec.io.PairedDataContainer;

import hms.Messages;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Random;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

public class PairedDataGenerator {
    private static final String meltName = Messages.getString("SnowpacWiz_Melt");
    private static final String meltRateName = Messages.getString("SnowpacWiz_Meltrate");
    private static final String editedName = Messages.getString("SnowpacWiz_Edited");
    private static final String splineName = Messages.getString("SnowpacWiz_Spline");

    /**
     * temperatureValues must be ascending, lie within the range of xDoubles and hold no equal
     * neighbours, since slope throws on those. Example with the curve (0,0),(10,5) and
     * temperatures 0, 4, 10: melt is 0, 2, 5 and rate is 0, 0.5, 0.5.
     */
    public MeltContainers buildMeltContainers(double[] xDoubles,
                                                     double[] yDoubles,
                                                     double[] temperatureValues,
                                                     String units,
                                                     String meltUnits,
                                                     String meltRateUnits, String description) {
        int numberValues = temperatureValues.length;
        double[] meltValues = new double[numberValues];
        double[] meltRateValues = new double[numberValues];

        for (int i = 0; i < numberValues; i++) {
            double temp = temperatureValues[i];
            double interpolated = interpolate2(xDoubles, yDoubles, temp);
            // The slope runs from the previous melt value, already rounded to two places, to the
            // current unrounded one, so each rounding feeds the next rate; the first rate is 0
            // because there is no earlier point.
            double slope = i == 0 ? 0 : slope(temperatureValues[i - 1], temp, meltValues[i - 1], interpolated);
            meltValues[i] = BigDecimal.valueOf(interpolated).setScale(2, RoundingMode.HALF_UP).doubleValue();
            meltRateValues[i] = BigDecimal.valueOf(slope).setScale(3, RoundingMode.HALF_EVEN).doubleValue();
        }
        // Two ordinates per interval. A single temperature gives an empty step curve; an empty
        // array makes this size negative and the allocation throws NegativeArraySizeException.
        int stepNum = (numberValues - 1) * 2;
        double[] serrateTemp = new double[stepNum];
        double[] serrateRate = new double[stepNum];

        // For serrated ordinates, duplicate each rate at current temperature and next temperature.
        int index = 0;
        for (int i = 0; i < numberValues - 1; i++) {
            serrateTemp[index] = temperatureValues[i];
            serrateTemp[index + 1] = temperatureValues[i + 1];
            // Each interval carries the rate computed at its upper end: temperatures 0, 5, 10 with
            // rates 0, a, b give (0,a),(5,a),(5,b),(10,b), so the first rate never appears.
            serrateRate[index] = meltRateValues[i + 1];
            serrateRate[index + 1] = meltRateValues[i + 1];
            index += 2;
        }

        // create stores arrays without copying, so the plain and serial melt containers hold the
        // same shared arrays, including the caller's temperatureValues.
        PairedDataContainer meltContainer = create(units, meltUnits, meltName, editedName + description, numberValues, temperatureValues, meltValues);
        PairedDataContainer serialMeltContainer = create(units, meltUnits, meltName, editedName + description, numberValues, temperatureValues, meltValues);
        PairedDataContainer meltRateContainer = create(units, meltRateUnits, meltRateName, editedName + description, numberValues, temperatureValues, meltRateValues);
        PairedDataContainer serialRateContainer = create(units, meltRateUnits, meltRateName, editedName + description, stepNum, serrateTemp, serrateRate);
        return new MeltContainers(meltContainer, serialMeltContainer, meltRateContainer, serialRateContainer);
    }

    public MeltContainers buildResampledContainers(double[] xDoubles,
                                                          double[] yDoubles,
                                                          double interval,
                                                          String units,
                                                          String meltUnits,
                                                          String meltRateUnits,
                                                          String description) {
        // The grid always ends on the last input x. A range that is not a whole multiple of
        // interval gives a shorter final step.
        double[] evenUpSampledValues = evenlySpacedValues(xDoubles, interval);

        int numberValues = xDoubles.length;
        int numberInterpolated = evenUpSampledValues.length;
        double[] upSampledValues = new double[numberInterpolated];
        for (int i = 0; i < numberInterpolated; i++) {
            upSampledValues[i] = interpolate2(xDoubles, yDoubles, evenUpSampledValues[i]);
        }

        double[] upSampledRates = new double[numberInterpolated];
        for (int i = 0; i < numberInterpolated; i++) {
            if (i == 0) {
                upSampledRates[i] = 0.0; // Starting point.
            } else {
                // Trapezoid rule: the running total adds the mean of two neighbouring rates times
                // the grid step, and upSampledRates holds these totals. Grid 0, 5, 10 with rates
                // 0, 1, 2 gives 0, 2.5, 10.
                double avgMeltRate = (upSampledValues[i] + upSampledValues[i - 1]) / 2.0;
                avgMeltRate = upSampledRates[i - 1] + avgMeltRate * (evenUpSampledValues[i] - evenUpSampledValues[i - 1]);
                upSampledRates[i] = avgMeltRate;
            }
        }
        double[] rounded = new double[numberValues];
        for (int i = 0; i < numberValues; i++) {
            // The totals are read back at each original x by linear interpolation over the grid,
            // so an x between grid points gets a straight-line value between two totals.
            double interpolated = interpolate2(evenUpSampledValues, upSampledRates, xDoubles[i]);
            rounded[i] = BigDecimal.valueOf(interpolated).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
        }

        // Melt containers hold the integrated totals, at the original x and on the grid; rate
        // containers hold the input rates and their gridded values.
        PairedDataContainer meltContainer = create(units, meltUnits, meltName, editedName + description, numberValues, xDoubles, rounded);
        PairedDataContainer serialMeltContainer = create(units, meltUnits, meltName, editedName + description, numberInterpolated, evenUpSampledValues, upSampledRates);
        PairedDataContainer meltRateContainer = create(units, meltRateUnits, meltRateName, editedName + description, numberValues, xDoubles, yDoubles);
        PairedDataContainer serialRateContainer = create(units, meltRateUnits, meltRateName, editedName + description, numberInterpolated, evenUpSampledValues, upSampledValues);
        return new MeltContainers(meltContainer, serialMeltContainer, meltRateContainer, serialRateContainer);
    }

   /**
    * Needs at least three knots, the minimum the commons-math SplineInterpolator accepts, and
    * input whose first and last x differ. The end knots always sit on the first and last input x,
    * so the output grid spans the whole input range.
    */
   public SplineContainers buildSplineContainers(double[] xDoubles,
                                                     double[] yDoubles,
                                                     double interval,
                                                     int numSplineKnots,
                                                     String units,
                                                     String meltUnits,
                                                     String meltRateUnits) {
        double[] splineKnots = optimizeKnots(xDoubles, yDoubles, numSplineKnots);
        double[] splineY = new double[numSplineKnots];
        for (int i = 0; i < numSplineKnots; i++) {
            // Knot heights come from the piecewise-linear input curve, so the spline passes
            // through that polyline at every knot.
            splineY[i] = interpolate2(xDoubles, yDoubles, splineKnots[i]);
        }

        double[] evenSampledSplineTemp = evenlySpacedValues(splineKnots, interval);
        SplineInterpolator interpolator = new SplineInterpolator();
        PolynomialSplineFunction polynomialSplineFunction = interpolator.interpolate(splineKnots, splineY);
        double[] splineMelt = new double[evenSampledSplineTemp.length];
        for (int i = 0; i < evenSampledSplineTemp.length; i++) {
            splineMelt[i] = polynomialSplineFunction.value(evenSampledSplineTemp[i]);
        }
        double[] splineMeltRate = new double[evenSampledSplineTemp.length];
        for (int i = 0; i < evenSampledSplineTemp.length; i++) {
            splineMeltRate[i] = polynomialSplineFunction.derivative().value(evenSampledSplineTemp[i]);
        }

        PairedDataContainer splineMeltContainer = create(units, meltUnits, meltName, splineName,
                evenSampledSplineTemp.length, evenSampledSplineTemp, splineMelt);

        PairedDataContainer splineMeltRateContainer = create(units, meltRateUnits, meltRateName, splineName,
                evenSampledSplineTemp.length, evenSampledSplineTemp, splineMeltRate);
        return new SplineContainers(splineMeltContainer, splineMeltRateContainer);
    }

    /**
     * Input must be ascending and the interval positive. The grid never passes the last value and
     * always ends on it, with a shorter final step if needed. With 0 to 10 at 2.5 the result is
     * 0, 2.5, 5, 7.5, 10.
     */
    public static double[] evenlySpacedValues(final double[] interpolatedtemp, final double interpolateInterval) {
        double start = interpolatedtemp[0];
        double end = interpolatedtemp[interpolatedtemp.length - 1];
        // The int cast truncates, counting points that fit without passing end: 0 to 10 at 3 gives
        // 10/3 + 1 = 4.33, so 0, 3, 6, 9, and since 9 < 10 a fifth slot holds 10. A single input
        // value yields just that value.
        int length = (int) ((end - start) / interpolateInterval + 1);
        boolean endsShort = start + (length - 1) * interpolateInterval < end;
        double[] evenUpSampledValues = new double[endsShort ? length + 1 : length];
        for (int i = 0; i < length; i++) {
            evenUpSampledValues[i] = Math.min(start + i * interpolateInterval, end);
        }
        if (endsShort) {
            evenUpSampledValues[length] = end;
        }
        return evenUpSampledValues;
    }

    /**
     * interpolate2 iterates over X to determine coordinates (X1, Y1) and (X2, Y2) that surround the given X parameter.
     * Linear interpolation is used to estimate the Y value to return
     *
     * @param xDoubles  Array of X values
     * @param yDoubles  Array of Y values
     * @param xInterest X to return a linear interpolation from
     * @return Y as a linear interpolation along (X1, Y1) and (X2, Y2)
     */
    public static double interpolate2(double[] xDoubles, double[] yDoubles, double xInterest) {
        // Only the first and last x bound the range check, so x must be ascending for the scan to
        // find the right pair. Example: (0,2),(10,4) at 2.5 gives 2 + 2 × 0.25 = 2.5.
        if (xDoubles == null || yDoubles == null) {
            throw new IllegalArgumentException("X and Y arrays must not be null");
        }
        if (xDoubles.length < 2 || xDoubles.length != yDoubles.length) {
            throw new IllegalArgumentException("X and Y arrays must be of equal length and have at least two points");
        }
        double minTemp = xDoubles[0];
        double maxTemp = xDoubles[xDoubles.length - 1];
        if (xInterest < minTemp || xInterest > maxTemp) {
            throw new IllegalArgumentException(String.format("Interpolation value x=%.3f is outside the range [%.3f, %.3f]",
                    xInterest, minTemp, maxTemp));
        }
        for (int j = 0; j < xDoubles.length; j++) {
            // The first bracketing pair wins; an x equal to an interior point matches the segment
            // on its left, which ends on that point's y.
            if (xInterest >= xDoubles[j] && xInterest <= xDoubles[j + 1]) {
                double x1 = xDoubles[j];
                double x2 = xDoubles[j + 1];
                double y1 = yDoubles[j];
                double y2 = yDoubles[j + 1];

                // Equal neighbouring x values form a vertical step, and their y values are
                // averaged instead of dividing by zero.
                if (x1 == x2) {
                    return (y1 + y2) / 2;
                }
                // Linearly interpolate between (x1, y1) and (x2, y2)
                double y = y1 + (y2 - y1) * (xInterest - x1) / (x2 - x1);
                return y;
            }
        }
        // Reached when no pair brackets the value, for example a NaN xInterest, which passes the
        // range check because every comparison with NaN is false.
        throw new IllegalArgumentException("Failed to interpolate value");
    }

    public static double slope(double x1, double x2, double y1, double y2) {
        if (x2 == x1) {
            throw new IllegalArgumentException("Cannot calculate slope when x1 == x2");
        }
        return (y2 - y1) / (x2 - x1);
    }

    /**
     * numberValues is taken as given and not checked against the array lengths, so each caller
     * passes the matching count.
     */
    private static PairedDataContainer create(String units, String yUnits, String yParameter, String name,
                                              int numberValues, double[] xValues, double[] yValues) {
        double[][] yOrdinates = {yValues};
        PairedDataContainer pairedData = new PairedDataContainer();
        pairedData.xunits = units;
        pairedData.yunits = yUnits;
        pairedData.xtype = "Linear";
        pairedData.ytype = "Linear";
        pairedData.xparameter = "ATI";
        pairedData.yparameter = yParameter;
        pairedData.numberCurves = 1;
        pairedData.numberOrdinates = numberValues;
        pairedData.xOrdinates = xValues;
        pairedData.yOrdinates = yOrdinates;
        pairedData.fullName = name;
        return pairedData;
    }

    /**
     * Random local search starting from evenly spaced knots: each of 100000 rounds nudges every
     * inner knot of the best set by up to 5% of the range either way and clamps it to the range.
     * Over 0 to 20 each nudge is within ±1. The fixed seed makes the same input always give the
     * same knots.
     */
    private static double[] optimizeKnots(double[] xDoubles, double[] yDoubles, int numSplineKnots) {
        Random random = new Random(123456);
        double minTemp = xDoubles[0];
        double maxTemp = xDoubles[xDoubles.length - 1];
        double[] knots = new double[numSplineKnots];

        // Initial knots
        knots[0] = minTemp;
        knots[numSplineKnots - 1] = maxTemp;
        for (int i = 1; i < numSplineKnots - 1; i++) {
            knots[i] = minTemp + i * (maxTemp - minTemp) / (numSplineKnots - 1);
        }

        // The starting knots are never scored, so the first strictly increasing candidate is
        // accepted whatever its error; if none occurs, the evenly spaced knots are returned.
        double bestError = Double.MAX_VALUE;
        double[] bestKnots = Arrays.copyOf(knots, numSplineKnots);

        // Randomly search the range for the knot placement with the lowest error
        for (int iter = 0; iter < 100000; iter++) {
            double[] newKnots = Arrays.copyOf(bestKnots, numSplineKnots);

            // Randomly perturb inner knots
            for (int i = 1; i < numSplineKnots - 1; i++) {
                newKnots[i] += (random.nextDouble() - 0.5) * 0.1 * (maxTemp - minTemp);
                newKnots[i] = Math.max(newKnots[i], minTemp);
                newKnots[i] = Math.min(newKnots[i], maxTemp);
            }
            // Ensure strictly increasing
            if (!isStrictlyIncreasing(newKnots)) {
                continue;
            }
            // Evaluate error on the spline with these knots
            double error = sumSquaredError(xDoubles, yDoubles, newKnots);
            if (error < bestError) {
                bestError = error;
                bestKnots = Arrays.copyOf(newKnots, numSplineKnots);
            }
        }
        return bestKnots;
    }

    private static boolean isStrictlyIncreasing(double[] arr) {
        for (int i = 1; i < arr.length; i++) {
            if (arr[i] <= arr[i - 1]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every input point counts in the score, not only the knots, by comparing the spline with each
     * original y.
     */
    private static double sumSquaredError(double[] xDoubles, double[] yDoubles, double[] knots) {
        // Fit spline to points at knot X values
        SplineInterpolator interpolator = new SplineInterpolator();
        double[] yAtKnots = sampleAt(xDoubles, yDoubles, knots);
        PolynomialSplineFunction polynomialSplineFunction = interpolator.interpolate(knots, yAtKnots);

        double sum = 0;
        for (int i = 0; i < xDoubles.length; i++) {
            double diff = polynomialSplineFunction.value(xDoubles[i]) - yDoubles[i];
            sum += diff * diff;
        }
        return sum;
    }

    private static double[] sampleAt(double[] xDoubles, double[] yDoubles, double[] knots) {
        double[] values = new double[knots.length];
        for (int i = 0; i < knots.length; i++) {
            values[i] = interpolate2(xDoubles, yDoubles, knots[i]);
        }
        return values;
    }

}
