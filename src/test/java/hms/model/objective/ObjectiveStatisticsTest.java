package hms.model.objective;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Each statistic that an objective function can use, created through the factory the trials use,
 * on one small simulated and observed pair against its value worked out by hand.
 *
 * <p>Observed 2, 4, 6, 4 (mean 4, sum of squared deviations 8, peak 6); simulated 3, 3, 8, 5
 * (mean 4.75, sum of squared deviations 16.75, peak 8); residuals 1, -1, 2, 1 (sum of squares 7);
 * sum of the products of the deviations 10.
 */
class ObjectiveStatisticsTest {

    private static final double[] OBSERVED = {2, 4, 6, 4};
    private static final double[] SIMULATED = {3, 3, 8, 5};

    private static final double R = 10 / Math.sqrt(16.75 * 8);
    private static final double BETA = 4.75 / 4;
    private static final double GAMMA = (Math.sqrt(16.75 / 3) / 4.75) / (Math.sqrt(8.0 / 3) / 4);

    static Stream<Arguments> statistics() {
        return Stream.of(
                Arguments.of(ObjectiveType.MAX_ABSOLUTE_RESIDUAL, 2.0),
                Arguments.of(ObjectiveType.SUM_ABSOLUTE_RESIDUALS, 1 + 1 + 2 + 1.0),
                Arguments.of(ObjectiveType.MEAN_ABSOLUTE_RESIDUAL, 5 / 4.0),
                // absolute residuals 1, 1, 2, 1 about their mean 1.25, over n - 1
                Arguments.of(ObjectiveType.VARIANCE_ABSOLUTE_RESIDUAL, (3 * 0.0625 + 0.5625) / 3),
                Arguments.of(ObjectiveType.MAX_SQUARED_RESIDUAL, 4.0),
                Arguments.of(ObjectiveType.SUM_SQUARED_RESIDUALS, 1 + 1 + 4 + 1.0),
                Arguments.of(ObjectiveType.MEAN_SQUARED_RESIDUAL, 7 / 4.0),
                // squared residuals 1, 1, 4, 1 about their mean 1.75, over n - 1
                Arguments.of(ObjectiveType.VARIANCE_SQUARED_RESIDUAL, (3 * 0.5625 + 5.0625) / 3),
                Arguments.of(ObjectiveType.NASH_SUTCLIFFE, 1 - 7 / 8.0),
                Arguments.of(ObjectiveType.NORMALIZED_NASH_SUTCLIFFE, 1 / (2 - 1 / 8.0)),
                // (|s - 4| + |o - 4|) squared: 9, 1, 36, 1
                Arguments.of(ObjectiveType.INDEX_AGREEMENT, 1 - 7 / 47.0),
                // relative residuals squared 1/4, 1/16, 1/9, 1/16; relative deviations squared sum 1/2
                Arguments.of(ObjectiveType.RELATIVE_NASH_SUTCLIFFE, 1 - (35 / 72.0) / 0.5),
                Arguments.of(ObjectiveType.RELATIVE_INDEX_AGREEMENT, 1 - (35 / 72.0) / (47 / 16.0)),
                // residual deviations 0.25, -1.75, 1.25, 0.25
                Arguments.of(ObjectiveType.FIRST_LAG_AUTOCORRELATION, -2.3125 / 4.75),
                Arguments.of(ObjectiveType.PERCENT_ERROR_PEAK_FLOW, 100 * 2 / 6.0),
                Arguments.of(ObjectiveType.PERCENT_BIAS, 100 * 3 / 16.0),
                Arguments.of(ObjectiveType.RMS_ERROR, Math.sqrt(7 / 4.0)),
                Arguments.of(ObjectiveType.RMSE_STANDARD_DEVIATION, Math.sqrt(7 / 8.0)),
                // weights (o + 4) / 8: 0.75, 1, 1.25, 1
                Arguments.of(ObjectiveType.PEAK_WEIGHTED_RMS_ERROR, Math.sqrt((0.75 + 1 + 5 + 1) / 4)),
                // weights 2k / 5: 0.4, 0.8, 1.2, 1.6
                Arguments.of(ObjectiveType.TIME_WEIGHTED_RMS_ERROR, Math.sqrt((0.4 + 0.8 + 4.8 + 1.6) / 4)),
                Arguments.of(ObjectiveType.RMS_LOGS, Math.sqrt((sq(Math.log(1.5)) + sq(Math.log(0.75))
                        + sq(Math.log(8 / 6.0)) + sq(Math.log(1.25))) / 4)),
                // powers 1, 1.5, 2, 1.5 of the absolute residuals 1, 1, 2, 1
                Arguments.of(ObjectiveType.PEAK_WEIGHTED_VARIABLE_POWER, 1 + 1 + 4 + 1.0),
                Arguments.of(ObjectiveType.CORRELATION_COEFFICIENT, R),
                Arguments.of(ObjectiveType.COEFFICIENT_OF_DETERMINATION, 100 / 134.0),
                Arguments.of(ObjectiveType.BIAS_RATIO, BETA),
                Arguments.of(ObjectiveType.VARIABILITY_RATIO, GAMMA),
                Arguments.of(ObjectiveType.MODIFIED_KLING_GUPTA,
                        1 - Math.sqrt(sq(R - 1) + sq(BETA - 1) + sq(GAMMA - 1))),
                // without a trial the response is the simulated peak
                Arguments.of(ObjectiveType.RESPONSE_OBJECTIVE_FUNCTION, 8.0));
    }

    @ParameterizedTest
    @MethodSource("statistics")
    void statisticMatchesHandWorkedValue(ObjectiveType type, double expected) {
        ObjectiveFunction function = ObjectiveFunction.create(type);
        assertEquals(type, function.getType());
        assertEquals(expected, function.evaluate(SIMULATED, OBSERVED).getFirstValue(), 1e-12, type.name());
    }

    /**
     * When every observed value is the same, each one is the series' minimum and its residual
     * counts with the power 1: residuals 1, 2 and 0 sum to 3.
     */
    @Test
    void peakWeightedVariablePowerOfAConstantObservedSeriesSumsTheResiduals() {
        ObjectiveFunction function = ObjectiveFunction.create(ObjectiveType.PEAK_WEIGHTED_VARIABLE_POWER);
        assertEquals(3.0, function.evaluate(new double[] {6, 3, 5}, new double[] {5, 5, 5}).getFirstValue(), 1e-12);
    }

    /**
     * The share of missing values a function allows comes back from the lines it writes, as when
     * a trial is saved and opened again.
     */
    @Test
    void percentMissingAllowedIsReadBackFromTheSavedLines() {
        ObjectiveFunction saved = ObjectiveFunction.create(ObjectiveType.RMS_ERROR);
        saved.getPercentMissing().setValue("10", 2);
        StringWriter text = new StringWriter();
        saved.write(new PrintWriter(text));

        ObjectiveFunction read = ObjectiveFunction.create(ObjectiveType.RMS_ERROR);
        read.readProperties(text.toString().lines().map(line -> ParameterLine.parse(line, false, false)).toList());
        assertEquals(10.0, read.getPercentMissing().getValue().value(), 1e-12);
    }

    /**
     * A saved target without a window of its own reads back without one, though the target saved
     * before it has a window.
     */
    @Test
    void targetWithoutWindowKeepsNoneAfterATargetWithOne() {
        StringWriter text = new StringWriter();
        LocalDateTime start = LocalDateTime.of(2020, 1, 1, 6, 0);
        new ObjectiveTarget().setElementName("Outlet").setTargetNumber(1).setStartTime(start)
                .setEndTime(start.plusHours(6)).print(new PrintWriter(text));
        new ObjectiveTarget().setElementName("Junction").setTargetNumber(2).print(new PrintWriter(text));

        List<ObjectiveTarget> read = ObjectiveTargetParser.parse(
                text.toString().lines().map(line -> ParameterLine.parse(line, false, false)).toList());
        assertEquals(start, read.get(0).getStartTime());
        assertNull(read.get(1).getStartTime());
        assertNull(read.get(1).getEndTime());
    }

    private static double sq(double x) {
        return x * x;
    }
}
