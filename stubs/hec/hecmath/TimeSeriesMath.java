/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * time-series arithmetic, such as moving a series onto other times by interpolation, averaging
 * or accumulation.
 */
package hec.hecmath;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.util.Arrays;
import java.util.Locale;

/**
 * Arithmetic on one time series. How values between the stored times are read follows the
 * data type: instantaneous values ("INST-VAL", "INST-CUM") vary linearly between their times;
 * period values ("PER-AVER", "PER-CUM") hold over the period ending at their time, which for the
 * first value is one interval long. A result is missing wherever a value it needs is missing or
 * lies outside the stored times.
 */
public class TimeSeriesMath extends HecMath {

    /** Missing value. */
    private static final double UNDEFINED = HecDouble.UNDEFINED;

    /** The series. */
    private TimeSeriesContainer data = new TimeSeriesContainer();

    /** The series times in minutes. */
    private long[] minutes = new long[0];

    /** The series values, as many as the times. */
    private double[] values = new double[0];

    /**
     * An empty series.
     */
    public TimeSeriesMath() {
    }

    /**
     * Sets the series; it is copied, so later changes to the container don't reach this object.
     *
     * @param tsc the series
     */
    public void setData(TimeSeriesContainer tsc) {
        data = copy(tsc);
        // A template series needs only its times; values it lacks count as missing.
        int n = Math.min(data.numberValues, data.times == null ? 0 : data.times.length);
        minutes = new long[n];
        values = new double[n];
        Arrays.fill(values, UNDEFINED);
        System.arraycopy(data.values == null ? new double[0] : data.values, 0, values, 0,
                Math.min(n, data.values == null ? 0 : data.values.length));
        for (int i = 0; i < n; i++) {
            minutes[i] = toMinutes(data, data.times[i]);
        }
    }

    /**
     * The series.
     *
     * @return the {@link TimeSeriesContainer}
     */
    @Override
    public Object getData() {
        return data;
    }

    /**
     * This series moved onto the times of another: "INT" reads the value at each time, "AVE"
     * the time-weighted average over the interval ending at each time, and "ACC" the amount over
     * that interval (the change of a cumulative series, the prorated amounts of a period-amount
     * series, otherwise the time integral of the values in value-minutes). The interval is the
     * template's, or for an irregular template the time since the previous one.
     *
     * @param template the series whose times the result takes
     * @param how "INT", "AVE" or "ACC"
     * @param ignored accepted for the callers' form; irregular and regular series are handled
     *        alike
     * @return the result, with the template's times and this series' units
     * @throws HecMathException when either series has no times, or {@code how} is not known
     */
    public HecMath transformTimeSeries(TimeSeriesMath template, String how, boolean ignored)
            throws HecMathException {
        if (minutes.length == 0 || template.minutes.length == 0) {
            throw new HecMathException("no data to transform");
        }
        String op = how == null ? "" : how.trim().toUpperCase(Locale.ROOT);
        if (!op.equals("INT") && !op.equals("AVE") && !op.equals("ACC")) {
            throw new HecMathException("unknown transform: " + how);
        }
        DssDataType type = DssDataType.fromString(data.type);
        long[] t = template.minutes;
        double[] out = new double[t.length];
        for (int k = 0; k < t.length; k++) {
            if (op.equals("INT")) {
                out[k] = valueAt(t[k], type);
                continue;
            }
            long length = template.data.interval > 0 ? template.data.interval : (k > 0 ? t[k] - t[k - 1] : 0);
            if (length <= 0) {
                out[k] = UNDEFINED;
                continue;
            }
            long a = t[k] - length;
            double amount = op.equals("ACC") ? amount(a, t[k], type) : integral(a, t[k], type);
            out[k] = amount == UNDEFINED || op.equals("ACC") ? amount : amount / length;
        }
        TimeSeriesContainer result = copy(template.data);
        result.fullName = data.fullName;
        result.units = data.units;
        result.precision = data.precision;
        result.type = switch (op) {
            case "AVE" -> DssDataType.PER_AVER.toString();
            case "ACC" -> DssDataType.PER_CUM.toString();
            default -> data.type;
        };
        result.values = out;
        result.numberValues = out.length;
        result.times = Arrays.copyOf(template.data.times, out.length);
        TimeSeriesMath math = new TimeSeriesMath();
        math.setData(result);
        return math;
    }

    /**
     * The differences between each value and the one before, stamped at the later time; a
     * cumulative series becomes one of period amounts.
     *
     * @return the differences, one fewer than the values
     * @throws HecMathException when the series has no values
     */
    @Override
    public HecMath successiveDifferences() throws HecMathException {
        int n = minutes.length;
        if (n == 0) {
            throw new HecMathException("no data for successive differences");
        }
        TimeSeriesContainer result = copy(data);
        result.times = Arrays.copyOfRange(data.times, 1, n);
        result.values = new double[n - 1];
        for (int i = 1; i < n; i++) {
            boolean defined = values[i] != UNDEFINED && values[i - 1] != UNDEFINED;
            result.values[i - 1] = defined ? values[i] - values[i - 1] : UNDEFINED;
        }
        result.numberValues = n - 1;
        if (DssDataType.fromString(data.type) == DssDataType.INST_CUM) {
            result.type = DssDataType.PER_CUM.toString();
        }
        TimeSeriesMath math = new TimeSeriesMath();
        math.setData(result);
        return math;
    }

    /**
     * The value at a time: linear between instantaneous values, the value of the period holding
     * the time for period values.
     */
    private double valueAt(long t, DssDataType type) {
        int i = Arrays.binarySearch(minutes, t);
        if (i >= 0) {
            return values[i];
        }
        int after = -i - 1;
        if (isPeriod(type)) {
            return after < values.length && t > periodStart(after) ? values[after] : UNDEFINED;
        }
        if (after == 0 || after >= values.length) {
            return UNDEFINED;
        }
        return linear(after, t);
    }

    /**
     * The amount over (a, b]: the change of a cumulative series, the prorated amounts of a
     * period-amount series, otherwise the time integral of the values.
     */
    private double amount(long a, long b, DssDataType type) {
        if (type == DssDataType.INST_CUM) {
            double ca = valueAt(a, type);
            double cb = valueAt(b, type);
            return ca == UNDEFINED || cb == UNDEFINED ? UNDEFINED : cb - ca;
        }
        if (type == DssDataType.PER_CUM) {
            return sumPeriods(a, b, true);
        }
        return integral(a, b, type);
    }

    /**
     * The time integral of the values over (a, b], in value-minutes.
     */
    private double integral(long a, long b, DssDataType type) {
        if (isPeriod(type)) {
            return sumPeriods(a, b, false);
        }
        if (a < minutes[0] || b > minutes[minutes.length - 1]) {
            return UNDEFINED;
        }
        double total = 0;
        for (int i = 1; i < minutes.length; i++) {
            long lo = Math.max(a, minutes[i - 1]);
            long hi = Math.min(b, minutes[i]);
            if (hi <= lo) {
                continue;
            }
            if (values[i] == UNDEFINED || values[i - 1] == UNDEFINED) {
                return UNDEFINED;
            }
            total += (hi - lo) * (linear(i, lo) + linear(i, hi)) / 2.0;
        }
        return total;
    }

    /**
     * Sums period values over (a, b] by overlap: each value times the overlapping minutes, or
     * for amounts its share of its period.
     */
    private double sumPeriods(long a, long b, boolean amounts) {
        if (a < periodStart(0) || b > minutes[minutes.length - 1]) {
            return UNDEFINED;
        }
        double total = 0;
        for (int i = 0; i < minutes.length; i++) {
            long start = periodStart(i);
            long lo = Math.max(a, start);
            long hi = Math.min(b, minutes[i]);
            if (hi <= lo) {
                continue;
            }
            if (values[i] == UNDEFINED) {
                return UNDEFINED;
            }
            total += amounts ? values[i] * (hi - lo) / (minutes[i] - start) : values[i] * (hi - lo);
        }
        return total;
    }

    /**
     * The start of the period ending at time i: the previous time, or one interval before the
     * first (the first time itself when the series has no interval).
     */
    private long periodStart(int i) {
        if (i > 0) {
            return minutes[i - 1];
        }
        return minutes[0] - Math.max(data.interval, 0);
    }

    /**
     * The straight line between values i - 1 and i at time t.
     */
    private double linear(int i, long t) {
        double f = (double) (t - minutes[i - 1]) / (minutes[i] - minutes[i - 1]);
        return values[i - 1] + f * (values[i] - values[i - 1]);
    }

    /**
     * Whether values hold over the period ending at their time.
     */
    private static boolean isPeriod(DssDataType type) {
        return type == DssDataType.PER_AVER || type == DssDataType.PER_CUM;
    }

    /**
     * A container time in minutes.
     */
    private static long toMinutes(TimeSeriesContainer tsc, int time) {
        return Math.floorDiv((long) time * tsc.getTimeGranularitySeconds(), 60L);
    }

    /**
     * A copy of a container's record fields.
     */
    private static TimeSeriesContainer copy(TimeSeriesContainer tsc) {
        TimeSeriesContainer c = new TimeSeriesContainer();
        c.fullName = tsc.fullName;
        c.interval = tsc.interval;
        c.numberValues = tsc.numberValues;
        c.precision = tsc.precision;
        c.type = tsc.type;
        c.units = tsc.units;
        c.times = tsc.times == null ? null : tsc.times.clone();
        c.values = tsc.values == null ? null : tsc.values.clone();
        c.startHecTime = tsc.startHecTime == null ? null : new HecTime(tsc.startHecTime);
        c.endHecTime = tsc.endHecTime == null ? null : new HecTime(tsc.endHecTime);
        c.setTimeGranularitySeconds(tsc.getTimeGranularitySeconds());
        return c;
    }
}
