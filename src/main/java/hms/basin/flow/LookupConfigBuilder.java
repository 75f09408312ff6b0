package hms.basin.flow;

/**
 * Same setter-chaining pattern. Every value, bounds and tolerance included, is held as unparsed
 * text and may be left null.
 */
public class LookupConfigBuilder {

	String sourceName;
	String targetName;
	String mode;
	String unit;
	String lowerBound;
	String upperBound;
	String scale;
	String tolerance;

	public LookupConfigBuilder setSourceName(String sourceName)
	{
		this.sourceName = sourceName;
		return this;
	}

	public LookupConfigBuilder setTargetName(String targetName)
	{
		this.targetName = targetName;
		return this;
	}

	public LookupConfigBuilder setMode(String mode)
	{
		this.mode = mode;
		return this;
	}

	public LookupConfigBuilder setUnit(String unit)
	{
		this.unit = unit;
		return this;
	}

	public LookupConfigBuilder setLowerBound(String lowerBound)
	{
		this.lowerBound = lowerBound;
		return this;
	}

	public LookupConfigBuilder setUpperBound(String upperBound)
	{
		this.upperBound = upperBound;
		return this;
	}

	public LookupConfigBuilder setScale(String scale)
	{
		this.scale = scale;
		return this;
	}

	public LookupConfigBuilder setTolerance(String tolerance)
	{
		this.tolerance = tolerance;
		return this;
	}

	/**
	 * Each call creates a new ReachReportRow from the current values.
	 */
	public ReachReportRow build()
	{
		return new ReachReportRow(this);
	}
}
