/*
 * Gathers one text section for the store and one for each grid, in the store's order, and writes
 * them to the grid file in a single call; write() only binds the store and path, and nothing
 * reaches the file until save(). Each grid section carries its name, type, optional description
 * and last change, then the record's entry type, file and, where needed, pathname.
 */
package hms.model.data.grid;

import hms.model.data.grid2.RecordLocation;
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
 * Writes a project's grids to its grid file: a section for the store, then one section per grid
 * with its type, description, last change and record.
 */
final class GridModelWriter {

	private final GridModelStore store;
	private final String path;

	private GridModelWriter(GridModelStore store, String path) {
		this.store = store;
		this.path = path;
	}

	/**
	 * @param store the grids
	 * @param path the grid file
	 * @return a writer of the grids to the file
	 */
	static GridModelWriter write(GridModelStore store, String path) {
		return new GridModelWriter(store, path);
	}

	/**
	 * Writes the file.
	 */
	void save() {
		List<TextSection> records = new ArrayList<>();
		records.add(storeRecord());
		for (DataReference grid : store.getGrids()) {
			records.add(gridRecord(grid));
		}
		HmsTextWriter.writeFile(records, path);
	}

	private TextSection storeRecord() {
		List<ParameterLine> lines = new ArrayList<>();
		lines.add(ParameterLine.of("Grid Manager", store.name()));
		lines.add(ParameterLine.of("Version", store.savedModelVersion()));
		// Records the separator of the machine that saves, since the file names below are stored
		// relative and use it.
		lines.add(ParameterLine.of("Filepath Separator", FileSystems.getDefault().getSeparator()));
		return TextSection.fromLines(lines);
	}

	private static TextSection gridRecord(DataReference grid) {
		List<ParameterLine> lines = new ArrayList<>();
		lines.add(ParameterLine.of("Grid", grid.getName()));
		lines.add(ParameterLine.of("Grid Type", grid.getType().toString()));
		if (!grid.getDescription().isEmpty()) {
			lines.add(ParameterLine.of("Description", grid.getDescription()));
		}
		if (grid.getLastModified() != null) {
			// Both the date and time lines come from this one UTC value, so they always agree.
			var utc = DateTimes.toUtc(grid.getLastModified());
			lines.add(ParameterLine.of("Last Modified Date", DateTimes.formatDate(utc)));
			lines.add(ParameterLine.of("Last Modified Time", DateTimes.formatTime(utc)));
		}
		RecordLocation record = grid.getRecordRef();
		lines.add(ParameterLine.of("Data Source Type", record.getType().toString()));
		// Stored relative to the data directory; GridModelReader resolves it against the project
		// directory.
		lines.add(ParameterLine.of("Filename", DataFileUtils.relativeToDataDir(record.getFileName())));
		// Other records write no pathname line, and the reader's RecordLocation then holds an
		// empty pathname.
		if (record.getEntryType().isDss() || DataReader.isVariableRequired(record.getFileName())) {
			lines.add(ParameterLine.of("Pathname", record.getPathname()));
		}
		return TextSection.fromLines(lines);
	}
}
