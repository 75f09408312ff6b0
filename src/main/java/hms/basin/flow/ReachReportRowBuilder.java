/*
 * Gathers eight string values for a ReachReportRow through chained setters, each storing one value
 * and returning this builder; build passes the builder itself to the ReachReportRow constructor,
 * which reads the package-private fields.
 */
package hms.basin.flow;

public class ReachReportRowBuilder {

	/**
	 * No setter checks its argument, and a field never set stays null.
	 */
	String sourceName;
	String targetName;
	String mode;
	String unit;
	String lowerBound;
	String upperBound;
	String scale;
	String tolerance;

	public ReachReportRowBuilder setSourceName(String sourceName)
	{
		this.sourceName = sourceName;
		return this;
	}

	public ReachReportRowBuilder setTargetName(String targetName)
	{
		this.targetName = targetName;
		return this;
	}

	public ReachReportRowBuilder setMode(String mode)
	{
		this.mode = mode;
		return this;
	}

	public ReachReportRowBuilder setUnit(String unit)
	{
		this.unit = unit;
		return this;
	}

	public ReachReportRowBuilder setLowerBound(String lowerBound)
	{
		this.lowerBound = lowerBound;
		return this;
	}

	public ReachReportRowBuilder setUpperBound(String upperBound)
	{
		this.upperBound = upperBound;
		return this;
	}

	public ReachReportRowBuilder setScale(String scale)
	{
		this.scale = scale;
		return this;
	}

	public ReachReportRowBuilder setTolerance(String tolerance)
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
