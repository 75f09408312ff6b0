package hms.model.data;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import hms.model.data.grid.DataType;

/**
 * An annual pattern seen as a time series in the year 2000, as a chart draws it: its dates and
 * values, the data type of the series, and the values between the dates.
 */
public class TimeSeriesSource {

	private final AnnualPattern pattern;

	/**
	 * @param pattern the pattern shown
	 */
	public TimeSeriesSource(AnnualPattern pattern) {
		this.pattern = pattern;
	}

	/** @return the pattern shown */
	public AnnualPattern getPattern() {
		return pattern;
	}

	/** @return the pattern's type */
	public DataType getKind() {
		return pattern.getType();
	}

	/**
	 * Copies the pattern's dates and values.
	 *
	 * @param times receives the dates
	 * @param values receives the values
	 */
	public void load(HecTimeArray times, HecDoubleArray values) {
		pattern.getData(times, values);
	}

	/**
	 * A probability distribution holds each value until the next date; every other pattern is read
	 * between its dates by straight lines.
	 *
	 * @return {@link AnnualPattern#PREVIOUS_VALUE} or {@link AnnualPattern#LINEAR}
	 */
	public int getInterpolationMethod() {
		return pattern.getType() == DataType.PROBABILITY_DISTRIBUTION ? AnnualPattern.PREVIOUS_VALUE : AnnualPattern.LINEAR;
	}

	/**
	 * @return the data type of the series: "INST-VAL" for values read between the dates by
	 *         straight lines, "PER-AVER" for values held until the next date
	 */
	public String getType() {
		return getInterpolationMethod() == AnnualPattern.LINEAR ? "INST-VAL" : "PER-AVER";
	}

	/** @return the number of decimal places the values are shown with */
	public int getPrecision() {
		return pattern.getType().getPrecision();
	}

	/**
	 * @param time a time in the year 2000
	 * @param method {@link AnnualPattern#PREVIOUS_VALUE} or {@link AnnualPattern#LINEAR}
	 * @return the pattern's value at that time
	 */
	public double interpolate(HecTime time, int method) {
		return pattern.interpolate(time, method);
	}
}
