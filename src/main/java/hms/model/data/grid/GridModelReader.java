package hms.model.data.grid;

import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid2.EntryType;
import hms.model.text.HmsTextFiles;
import hms.model.text.TextSection;

import java.nio.file.Path;

/**
 * Reads a project's grids from the grid file that {@link GridModelWriter} writes: the store's
 * section, then one section per grid with its type, description and record.
 */
final class GridModelReader {

	private GridModelReader() {
	}

	/**
	 * @param path the grid file
	 * @param directory the project directory, against which relative file names resolve
	 * @return the grids; none when there is no such file
	 */
	static GridModelStore read(String path, String directory) {
		GridModelStore store = GridModelStore.create();
		for (TextSection section : HmsTextFiles.readSections(path)) {
			if (section.getName().equalsIgnoreCase("Grid Manager")) {
				store.setSavedModelVersion(section.get("Version"));
			} else if (section.getName().equalsIgnoreCase("Grid")) {
				// Stored without telling observers: those of the store being replaced would hear
				// of grids that are not theirs.
				DataReference grid = store.getOrCreateGrid(section.get("Grid"), DataType.fromName(section.get("Grid Type")));
				grid.setDescription(section.get("Description"));
				String file = section.get("Filename");
				grid.setSource(RecordLocation.of(EntryType.fromInternalString(section.get("Data Source Type")),
						file == null || file.isEmpty() ? "" : Path.of(directory).resolve(file).toString(),
						section.get("Pathname")));
			}
		}
		return store;
	}
}
