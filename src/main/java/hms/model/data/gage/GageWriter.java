/*
 * Serializes a GageManager to a text file: one manager section followed by one section per gage in
 * getGages order, all handed to HmsTextWriter in a single call. In each gage section, optional
 * values such as description, coordinates, heights and station id are written only when present.
 * The data source and the variant block with time windows are written for every gage.
 */
package hms.model.data.gage;

import hms.model.data.grid2.RecordLocation;
import hms.model.data.time.TimeWindow;
import hms.model.text.HmsTextWriter;
import hms.model.text.TextSection;
import hms.util.DataFileUtils;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.List;

import mil.army.usace.hec.vortex.io.DataReader;

/**
 * Writes a {@link GageManager} instance to a text file
 */
final class GageWriter {

	private final GageManager manager;
	private final String path;

	private GageWriter(GageManager manager, String path) {
		this.manager = manager;
		this.path = path;
	}

	static GageWriter create(GageManager manager, String path) {
		return new GageWriter(manager, path);
	}

	void write() {
		HmsTextWriter.writeFile(toRecords(manager), path);
	}

	private static List<TextSection> toRecords(GageManager manager) {
		List<TextSection> records = new ArrayList<>();
		records.add(managerRecord(manager));
		for (var gage : manager.getGages()) {
			records.add(gageRecord(gage));
		}
		return records;
	}

	private static TextSection managerRecord(GageManager manager) {
		List<ParameterLine> lines = new ArrayList<>();
		lines.add(ParameterLine.of("Gage Manager", manager.name()));
		lines.add(ParameterLine.of("Version", manager.savedModelVersion()));
		// Records the separator of the platform doing the writing, not the value read from the
		// file.
		lines.add(ParameterLine.of("Filepath Separator", FileSystems.getDefault().getSeparator()));
		return TextSection.fromLines(lines);
	}

	private static TextSection gageRecord(SeriesRecord gage) {
		List<ParameterLine> lines = new ArrayList<>();
		lines.add(ParameterLine.of("Gage", gage.getName()));
		lines.add(ParameterLine.of("Gage Type", gage.getVariableType().toString()));

		var description = gage.getPartB();
		if (description != null && !description.isEmpty()) {
			lines.add(ParameterLine.of("Description", gage.getPartB()));
		}

		var lastModifiedTime = gage.getLastModified();
		if (lastModifiedTime != null) {
			// The timestamp is converted to UTC before it is split into the date and time keys
			// that GageLoader passes to setPathParts.
			var utc = DateTimes.toUtc(lastModifiedTime);
			lines.add(ParameterLine.of("Last Modified Date", DateTimes.formatDate(utc)));
			lines.add(ParameterLine.of("Last Modified Time", DateTimes.formatTime(utc)));
		}

		var latitude = gage.getListenerA();
		if (latitude.hasValue()) {
			// Coordinates are written only in degrees. When reading, the loader falls back to this
			// key because the packed form is absent.
			lines.add(ParameterLine.of("Latitude Degrees", String.valueOf(latitude.getDegrees())));
		}

		var longitude = gage.getListenerB();
		if (longitude.hasValue()) {
			lines.add(ParameterLine.of("Longitude Degrees", String.valueOf(longitude.getDegrees())));
		}

		var elevation = gage.getEndTime();
		if (elevation.isSet()) {
			// Unit code 1 is written as "Feet" and any other code as "Meters", which GageRecord's
			// helpers map back to 1 and 2.
			lines.add(ParameterLine.of("Elevation Units", elevation.getUnit() == 1
					? "Feet" : "Meters"));
			lines.add(ParameterLine.of("Elevation", elevation.formatValue(2)));
		}

		var referenceHeight = gage.getStartTime();
		if (referenceHeight.isSet()) {
			lines.add(ParameterLine.of("Reference Height Units", referenceHeight.getUnit() == 1
					? "Feet" : "Meters"));
			lines.add(ParameterLine.of("Reference Height", referenceHeight.formatValue(2)));
		}

		var stationId = gage.getPartC();
		if (stationId != null && !stationId.isBlank()) {
			lines.add(ParameterLine.of("Station Id", stationId));
		}

		var record = gage.getCommittedRecord();
		lines.addAll(dataSourceEntries(record));

		var timeWindow = gage.getWindows();
		lines.addAll(timeWindowEntries(timeWindow));

		return TextSection.fromLines(lines);
	}

	private static List<ParameterLine> timeWindowEntries(List<TimeWindow> windows) {
		List<ParameterLine> lines = new ArrayList<>();
		// The variant block is always written with the fixed name "Variant-1", even when the gage
		// has no windows.
		lines.add(ParameterLine.of("Variant", "Variant-1"));
		for (var timeWindow : windows) {
			lines.add(ParameterLine.of("  Start Time", DateTimes.formatDateAndHourMinute(timeWindow.getLocalStart())));
			lines.add(ParameterLine.of("  End Time", DateTimes.formatDateAndHourMinute(timeWindow.getLocalEnd())));
		}
		lines.add(ParameterLine.of("End Variant", "Variant-1"));
		return lines;
	}

	private static List<ParameterLine> dataSourceEntries(RecordLocation record) {
		List<ParameterLine> lines = new ArrayList<>();
		lines.add(ParameterLine.of("Data Source Type", record.getType().toString()));
		// The file name is stored relative to the data directory, and a Pathname line is added
		// only when DataReader.isVariableRequired reports that the file needs one.
		lines.add(ParameterLine.of("Filename", DataFileUtils.relativeToDataDir(record.getFileName())));
		if (DataReader.isVariableRequired(record.getFileName()))
			lines.add(ParameterLine.of("Pathname", record.getPathname()));
		return lines;
	}
}
