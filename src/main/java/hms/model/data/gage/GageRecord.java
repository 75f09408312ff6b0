/*
 * Immutable snapshot of one gage's metadata, created from a GageBuilder and turned back into one
 * through toBuilder. The constructor gives every missing builder field a default. A missing source
 * becomes a manual-entry location whose file is the current project's .dss file and whose pathname
 * comes from buildPathname. Static helpers turn raw text values from a gage file into lengths and
 * angles, and hasChanged compares a record against a builder field by field.
 */
package hms.model.data.gage;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeriesBase;

import hms.ParameterKind;
import hms.ParameterValue;
import hms.geo.Angle;
import hms.model.data.DataStore;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid2.EntryType;
import hms.model.data.time.TimeWindow;
import hms.util.StringUtil;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

final class GageRecord implements SeriesSource {

	private final String name;
	private final GageType type;
	private final int interval;
	private final RecordLocation source;
	private final String description;

	private final ParameterValue elevation;
	private final Angle latitude;
	private final Angle longitude;
	private final ParameterValue referenceHeight;
	private final String stationId;
	private final List<TimeWindow> timeWindows;

	GageRecord(GageBuilder builder) {
		name = builder.name;
		type = builder.type;
		// Has to come after the name and type assignments, because defaultSource reads them
		// through buildPathname.
		source = Optional.ofNullable(builder.source).orElseGet(this::defaultSource);
		description = Optional.ofNullable(builder.description).orElse("");
		// The fallback matches what createElevation itself returns for null input: the same value
		// with unit code 1.
		elevation = Optional.ofNullable(builder.elevation).orElse(createElevation("32.808", "Feet"));
		latitude = Optional.ofNullable(builder.latitude).orElse(new Angle(null));
		longitude = Optional.ofNullable(builder.longitude).orElse(new Angle(null));
		referenceHeight = Optional.ofNullable(builder.referenceHeight).orElse(createReferenceHeight(null, null));
		stationId = Optional.ofNullable(builder.stationId).orElse("");
		// List.copyOf takes a snapshot, so later edits to the builder's list do not reach the
		// record; it also throws if any window is null.
		timeWindows = List.copyOf(builder.timeWindows);
		interval = Optional.ofNullable(builder.interval).orElse(DataStore.instance().settings().defaultInterval());
	}

	public static GageBuilder builder(String name, GageType type) {
		return new GageBuilder(name, type);
	}

	public static GageBuilder toBuilder(GageRecord record) {
		return new GageBuilder(record.name, record.type)
				.setSource(record.source)
				.setDescription(record.description)
				.setElevation(record.elevation)
				.setLatitude(record.latitude)
				.setLongitude(record.longitude)
				.setReferenceHeight(record.referenceHeight)
				.setStationId(record.stationId)
				.setInterval(record.interval)
				.setTimeWindows(record.timeWindows);
	}

	/**
	 * Unit code 1 is chosen when the units read "Feet" in any case, and 2 for any other text;
	 * "FEET" gives 1 and "meters" gives 2. If either argument is null, the result is unit 1 with
	 * the fixed default value.
	 */
	public static ParameterValue createElevation(String elevation, String heightUnits) {
		if (elevation == null || heightUnits == null) {
			var value = new ParameterValue(ParameterKind.LENGTH, 1);
			value.setValue("32.808", 2);
			return value;
		}
		var unit = heightUnits.equalsIgnoreCase("Feet") ? 1 : 2;
		var value = new ParameterValue(ParameterKind.LENGTH, unit);
		value.setValue(elevation, 2);
		return value;
	}

	/**
	 * Uses the same unit rule as createElevation, but null input returns a value with unit 1 on
	 * which setValue is never called.
	 */
	public static ParameterValue createReferenceHeight(String rawElevation, String rawElevationUnits) {
		if (rawElevation == null || rawElevationUnits == null) {
			return new ParameterValue(ParameterKind.LENGTH, 1);
		}
		var unit = rawElevationUnits.equalsIgnoreCase("Feet") ? 1 : 2;
		var value = new ParameterValue(ParameterKind.LENGTH, unit);
		value.setValue(rawElevation, 2);
		return value;
	}

	/**
	 * A packed value takes priority over degrees, and with neither the angle stays empty.
	 * Non-numeric text fails with a NumberFormatException from the parse call.
	 */
	public static Angle createCoordinate(String packedValue, String degreeValue) {
		var angle = new Angle(null);
		if (packedValue != null) {
			angle.setFromPacked(Long.parseLong(packedValue));
		} else if (degreeValue != null) {
			angle.setDegrees(Double.parseDouble(degreeValue));
		}
		return angle;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public GageType getType() {
		return type;
	}

	@Override
	public RecordLocation getSource() {
		return source;
	}

	public String getDescription() {
		return description;
	}

	ParameterValue getElevation() {
		return elevation;
	}

	public Angle getLatitude() {
		return latitude;
	}

	public Angle getLongitude() {
		return longitude;
	}

	ParameterValue getReferenceHeight() {
		return referenceHeight;
	}

	public String getStationId() {
		return stationId;
	}

	@Override
	public List<TimeWindow> getTimeWindows() {
		return timeWindows;
	}

	@Override
	public int getDataType2() {
		return SeriesValidator.validateSeries(this);
	}

	/**
	 * Returns 0 when getTimeSeries yields null.
	 */
	public int getRecordType() {
		int recordType = 0;
		var timeSeries = getTimeSeries();
		if (timeSeries != null) {
			recordType = timeSeries.recordType();
		}
		return recordType;
	}

	public int getInterval2() {
		return interval;
	}

	/**
	 * Builds the current project's name with a .dss extension and joins it to the project
	 * directory.
	 */
	public String getDssFilePath() {
		var name = StringUtil.withExtension(DataStore.currentProject().name(), ".dss");
		return StringUtil.joinPath(DataStore.currentProject().projectDirectory(), name);
	}

	/**
	 * The A and D parts are single spaces, B is the gage name, C is derived from the type and
	 * precipitation type, and F is fixed to "GAGE".
	 */
	public String buildPathname() {
		var path = new DSSPathname();
		path.setAPart(" ");
		path.setBPart(getName());
		path.setCPart(GageType.getDssPartName(type, getPrecipType()));
		path.setDPart(" ");
		// A positive interval sets the E part through HecTimeSeriesBase; zero or a negative value
		// falls back to "15MIN".
		if (getInterval() > 0) {
			path.setEPart(HecTimeSeriesBase.getEPartFromInterval(getInterval()));
		} else {
			path.setEPart("15MIN");
		}
		path.setFPart("GAGE");
		return path.pathname();
	}

	/**
	 * Determine if a gage's data has been changed by a cloned builder
	 *
	 * @return true if either argument is null or any field differs
	 */
	static boolean hasChanged(GageRecord gage, GageBuilder builder) {
		// Compares against the builder's raw fields, not defaulted ones. A builder whose
		// description is null therefore counts as changed against a record holding "", and so does
		// a builder whose interval was never set.
		if (gage == null || builder == null) {
			return true;
		}

		return !Objects.equals(gage.name, builder.name)
				|| !Objects.equals(gage.type, builder.type)
				|| !Objects.equals(gage.source, builder.source)
				|| !Objects.equals(gage.description, builder.description)
				|| !Objects.equals(gage.elevation, builder.elevation)
				|| !Objects.equals(gage.latitude, builder.latitude)
				|| !Objects.equals(gage.longitude, builder.longitude)
				|| !Objects.equals(gage.referenceHeight, builder.referenceHeight)
				|| !Objects.equals(gage.stationId, builder.stationId)
				|| !Objects.equals(gage.interval, builder.interval)
				|| !gage.timeWindows.equals(builder.timeWindows);
	}

	private RecordLocation defaultSource() {
		var filename = getDssFilePath();
		var pathname = buildPathname();
		return RecordLocation.of(EntryType.MANUAL_ENTRY, filename, pathname);
	}
}
