package hms.results;

@SuppressWarnings("serial")
public class SeriesSummary extends OptimizationSettings {
	/**
	 * Text fields start as empty strings rather than null, so their getters return "" until a
	 * caller sets them.
	 */
	private String name = "";
	private String units = "";
	private String typeName = "";
	private int count = 0;
	private int index = 0;
	private int offset = 0;
	/**
	 * The most negative float value marks a missing maximum; test for it before using getMaximum()
	 * in arithmetic or comparisons.
	 */
	private double maximum = -3.4028234663852886E+38;	// missing value

	/**
	 * Returns the value of the maximum data on the curve.
	 * @return the value of the maximum data on the curve
	 */
	public double getMaximum() {
		return maximum;
	}

	void setMaximum(double _maximum) {
		maximum = _maximum;
	}

	/**
	 * Returns the index of the time series.
	 * @return the index of the time series
	 */
	public int getIndex() {
		return index;
	}

	void setIndex(int _index) {
		index = _index;
	}

	/**
	 * Returns the count.
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	void setCount(int _count) {
		count = _count;
	}

	void setOffset(int _offset) {
		offset = _offset;
	}

	/**
	 * Returns the name of this summary.
	 * @return The name of this summary
	 */
	public String getName() {
		return name;
	}

	public void setName(String _name) {
		name = _name;
	}

	public String getUnits() {
		return units;
	}

	void setUnits(String _units) {
		units = _units;
	}

	void setTypeName(String _typeName) {
		typeName = _typeName;
	}

	/**
	 * @return the convergence threshold of the Markov chain search, as {@link #getMaximum()}
	 *         holds it
	 */
	public double getThreshold() {
		return getMaximum();
	}

	/**
	 * @return the evolutions the Markov chain search ran, as {@link #getCount()} holds them
	 */
	public int getEvolutions() {
		return getCount();
	}
}
