package hms.basin.flow;

/**
 * One row of the reach report: a reach's name, its elevation and storage from the basin's
 * records, and the attributes of its matching feature, all as text.
 */
public class ReachReportRow {

	private final String sourceName;
	private final String targetName;
	private final String mode;
	private final String unit;
	private final String lowerBound;
	private final String upperBound;
	private final String scale;
	private final String tolerance;

	/**
	 * Keeps the builder's values as given, nulls included.
	 */
	ReachReportRow(ReachReportRowBuilder builder) {
		this.sourceName = builder.sourceName;
		this.targetName = builder.targetName;
		this.mode = builder.mode;
		this.unit = builder.unit;
		this.lowerBound = builder.lowerBound;
		this.upperBound = builder.upperBound;
		this.scale = builder.scale;
		this.tolerance = builder.tolerance;
	}

	/**
	 * @return a builder for one row
	 */
	public static ReachReportRowBuilder newBuilder() {
		return new ReachReportRowBuilder();
	}
}
