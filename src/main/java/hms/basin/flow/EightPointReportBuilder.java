/*
 * Collects the settings of an EightPointReport through chained setters, each storing one value in
 * a package-private field that the EightPointReport constructor copies in build. Unset fields stay
 * null and createCrossSection defaults to false.
 */
package hms.basin.flow;

/**
 * The EightPointReportBuilder is an instance of the Builder GOF pattern used to build 
 * a {@code EightPointReport} object.
 */
public class EightPointReportBuilder {
	String basinName;
	String dssFilePath;
	String reachLabel;
	String locationPartName;
	String elevationPart;
	String storagePart;
	String areaPart;
	String dischargePart;
	String extraPartOne;
	String extraPartTwo;
	boolean includeEightPointTable;

	String elevationParam1;
	String distanceParam1;

	String elevationParam2;
	String distanceParam2;

	String elevationParam3;
	String distanceParam3;

	String elevationParam4;
	String distanceParam4;

	String elevationParam5;
	String distanceParam5;

	String elevationParam6;
	String distanceParam6;

	String elevationParam7;
	String distanceParam7;

	String elevationParam8;
	String distanceParam8;

	/**
	 * Name of the basin that buildRows looks up in the current project.
	 */
	public EightPointReportBuilder basinName(String name) {
		basinName = name;
		return this;
	}

	/**
	 * Path of the feature file; its CRS also decides the table unit.
	 */
	public EightPointReportBuilder shapefilePath(String filePath) {
		dssFilePath = filePath;
		return this;
	}

	/**
	 * Label copied unchanged into every row.
	 */
	public EightPointReportBuilder channelShape(String reachLabelStr) {
		reachLabel = reachLabelStr;
		return this;
	}

	/**
	 * Attribute whose value must equal a reach name for a feature to match that reach.
	 */
	public EightPointReportBuilder reachNameField(String contents) {
		locationPartName = contents;
		return this;
	}

	/**
	 * manningsNField through manningsRightField set, in turn, the attribute names read for the
	 * elevation, storage, area, discharge and two extra columns of each row.
	 */
	public EightPointReportBuilder manningsNField(String value) {
		elevationPart = value;
		return this;
	}

	public EightPointReportBuilder diameterField(String value) {
		storagePart = value;
		return this;
	}

	public EightPointReportBuilder widthField(String part) {
		areaPart = part;
		return this;
	}

	public EightPointReportBuilder sideSlopeField(String value) {
		dischargePart = value;
		return this;
	}

	public EightPointReportBuilder manningsLeftField(String extra) {
		extraPartOne = extra;
		return this;
	}

	public EightPointReportBuilder manningsRightField(String extra) {
		extraPartTwo = extra;
		return this;
	}

	/**
	 * Only true makes buildRows store a distance-elevation table for each matched reach.
	 */
	public EightPointReportBuilder createCrossSection(boolean value) {
		includeEightPointTable = value;
		return this;
	}

	/**
	 * xN stores the elevation attribute name and yN the distance attribute name of pair N,
	 * whatever the parameter is called; all sixteen attributes must be present as Doubles on a
	 * feature, or its table attempt ends in warning 19832.
	 */
	public EightPointReportBuilder x1(String elevation) {
		elevationParam1 = elevation;
		return this;
	}

	public EightPointReportBuilder y1(String distance) {
		distanceParam1 = distance;
		return this;
	}

	public EightPointReportBuilder x2(String elevation) {
		elevationParam2 = elevation;
		return this;
	}

	public EightPointReportBuilder y2(String elevation) {
		distanceParam2 = elevation;
		return this;
	}

	public EightPointReportBuilder x3(String elevation) {
		elevationParam3 = elevation;
		return this;
	}

	public EightPointReportBuilder y3(String elevation) {
		distanceParam3 = elevation;
		return this;
	}

	public EightPointReportBuilder x4(String elevation) {
		elevationParam4 = elevation;
		return this;
	}

	public EightPointReportBuilder y4(String distance) {
		distanceParam4 = distance;
		return this;
	}

	public EightPointReportBuilder x5(String elevation) {
		elevationParam5 = elevation;
		return this;
	}

	public EightPointReportBuilder y5(String distance) {
		distanceParam5 = distance;
		return this;
	}

	public EightPointReportBuilder x6(String elevation) {
		elevationParam6 = elevation;
		return this;
	}

	public EightPointReportBuilder y6(String distance) {
		distanceParam6 = distance;
		return this;
	}

	public EightPointReportBuilder x7(String elevation) {
		elevationParam7 = elevation;
		return this;
	}

	public EightPointReportBuilder y7(String distance) {
		distanceParam7 = distance;
		return this;
	}

	public EightPointReportBuilder x8(String elevation) {
		elevationParam8 = elevation;
		return this;
	}

	public EightPointReportBuilder y8(String distance) {
		distanceParam8 = distance;
		return this;
	}

	/**
	 * Each call makes a new report from the current values, so one builder can build several.
	 */
	public EightPointReport build() {
		return new EightPointReport(this);
	}
}
