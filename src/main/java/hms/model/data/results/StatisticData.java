package hms.model.data.results;

/**
 * A summary statistic of an element as its results file stores it: the element, the statistic,
 * its units and its values.
 */
public class StatisticData {

	private String name = "";
	private SummaryStatistic statistic;
	private String units = "";
	private double[] values = new double[0];

	/** @param value the element's name */
	public void setName(String value) {
		name = value;
	}

	/** @param value the statistic */
	public void setStatistic(SummaryStatistic value) {
		statistic = value;
	}

	/** @param value the units of the values */
	public void setUnits(String value) {
		units = value;
	}

	/** @param value the values, the first being the statistic's value */
	public void setValues(double[] value) {
		values = value.clone();
	}

	/** @param value the values, as {@link #setValues(double[])} */
	public void setValue(double[] value) {
		setValues(value);
	}
}
