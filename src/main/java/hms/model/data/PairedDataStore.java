package hms.model.data;

import hms.AppVersion;
import hms.model.data.grid.DataType;
import hms.model.text.HmsTextFiles;
import hms.model.text.HmsTextWriter;
import hms.model.text.TextSection;
import hms.util.DataFileUtils;
import hms.util.ParameterLine;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The paired data records of the open project: tables, curves and patterns, kept by type and
 * name. Two records may share a name only when their types differ. Views and models that follow
 * the records register a {@link DataAdapter}, and are told when a record is added, removed,
 * renamed or changed.
 */
public final class PairedDataStore {

	private final List<DataRecord> records = new ArrayList<>();
	private final List<DataAdapter> adapters = new CopyOnWriteArrayList<>();

	/** The .dss file that new records are written to. */
	private String dssFileName = "";

	private PairedDataStore() {
	}

	/** @return a manager with no records */
	public static PairedDataStore create() {
		return new PairedDataStore();
	}

	/** @param fileName the .dss file that new records are written to */
	public void setDssFileName(String fileName) {
		dssFileName = fileName == null ? "" : fileName;
	}

	// ----------------------------------------------------------------------
	// Finding records
	// ----------------------------------------------------------------------

	/**
	 * @param <T> the record's class, which its type settles
	 * @param name a record's name
	 * @param type its type
	 * @return the record, or null
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends DataRecord> T find(String name, DataType type) {
		return (T) records.stream()
				.filter(r -> r.getType() == type && DataPaths.namesMatch(r.getName(), name))
				.findFirst().orElse(null);
	}

	/**
	 * @param <T> the record's class, which its type settles
	 * @param name a record's name
	 * @param type its type
	 * @return the record, or null
	 */
	public <T extends DataRecord> T findRecord(String name, DataType type) {
		return find(name, type);
	}

	/**
	 * @param <T> the record's class, which its type settles
	 * @param name a record's name
	 * @param type its type
	 * @return the record, or null
	 */
	public <T extends DataRecord> T getRecord(String name, DataType type) {
		return find(name, type);
	}

	/**
	 * @param type a record type
	 * @return the records of that type, ordered by name
	 */
	public synchronized List<DataRecord> getRecords(DataType type) {
		return records.stream().filter(r -> r.getType() == type)
				.sorted(Comparator.comparing(DataRecord::getName, DataPaths.nameComparator())).toList();
	}

	/** @return every record */
	public synchronized List<DataRecord> getRecords() {
		return List.copyOf(records);
	}

	/**
	 * @param type a record type
	 * @param name a name
	 * @return true when no record of that type has the name
	 */
	public boolean isAvailable(DataType type, String name) {
		return find(name, type) == null;
	}

	/**
	 * Makes a name that no record of a type has yet: the prefix, or the type's name when there is
	 * none, followed by the first free number.
	 *
	 * @param type a record type
	 * @param prefix the start of the name, or null
	 * @return the name
	 */
	public String generateName(DataType type, String prefix) {
		String base = prefix == null || prefix.isBlank() ? type.getDisplayName() : prefix.trim();
		int number = 1;
		while (!isAvailable(type, base + " " + number)) {
			number++;
		}
		return base + " " + number;
	}

	// ----------------------------------------------------------------------
	// Adding records
	// ----------------------------------------------------------------------

	/**
	 * Makes an empty record of the class that a type's records have.
	 */
	private static DataRecord newRecord(String name, DataType type) {
		return switch (type) {
			case PERCENT_PATTERN, PARAMETER_VALUE_PATTERN, STORAGE_PATTERN, ELEVATION_PATTERN,
					DAILY_ELEVATION_PATTERN, GROUNDMELT_PATTERN, PROBABILITY_DISTRIBUTION -> new AnnualPattern(name, type);
			case UHG_TABLE -> new UnitHydrographTable(name, type);
			case PARAMETER_VALUE -> new ParameterValueTable(name, type);
			default -> new RatingTable(name, type);
		};
	}

	/**
	 * Adds a record, unless one of its type and name is held already.
	 *
	 * @param record the record
	 * @return true when it was added
	 */
	public boolean add(DataRecord record) {
		synchronized (this) {
			if (find(record.getName(), record.getType()) != null) {
				return false;
			}
			if (record.getFileName().isEmpty()) {
				record.setFileName(dssFileName);
			}
			records.add(record);
		}
		new Relay(record);
		fire(a -> a.fireAdded(record));
		return true;
	}

	/**
	 * Adds an empty record.
	 *
	 * @param name the record's name
	 * @param description its description
	 * @param type its type
	 * @return the record, or the one of that type and name held already
	 */
	public DataRecord createPairedData(String name, String description, DataType type) {
		DataRecord held = find(name, type);
		if (held != null) {
			return held;
		}
		DataRecord record = newRecord(name, type);
		record.setDescription(description);
		add(record);
		return record;
	}

	/**
	 * Adds an empty record, as {@link #createPairedData(String, String, DataType)}.
	 *
	 * @param name the record's name
	 * @param description its description
	 * @param type its type
	 * @return the record
	 */
	public DataRecord add(String name, String description, DataType type) {
		return createPairedData(name, description, type);
	}

	/**
	 * Adds a copy of a record under a new name, with the same ordinates.
	 *
	 * @param name the record copied
	 * @param newName the copy's name
	 * @param type the record's type
	 * @return the copy, or null when there is no such record or the new name is taken
	 */
	public DataRecord copyPairedData(String name, String newName, DataType type) {
		DataRecord original = find(name, type);
		if (original == null || !isAvailable(type, newName)) {
			return null;
		}
		DataRecord copy = switch (original) {
			case AnnualPattern pattern -> new AnnualPattern(newName, pattern);
			case UnitHydrographTable series -> new UnitHydrographTable(newName, series);
			case ParameterValueTable table -> new ParameterValueTable(newName, table);
			case RatingTable table -> new RatingTable(newName, table);
			default -> null;
		};
		if (copy != null) {
			add(copy);
		}
		return copy;
	}

	/**
	 * Removes a record, and tells the adapters, so that the models and views that read it treat
	 * it as missing. Its ordinates stay in its .dss file; the paired data file no longer lists it
	 * once saved.
	 *
	 * @param name the record's name
	 * @param type its type
	 * @return the record removed, or null when there is no such record
	 */
	public DataRecord removePairedData(String name, DataType type) {
		DataRecord record;
		synchronized (this) {
			record = find(name, type);
			if (record == null) {
				return null;
			}
			records.remove(record);
		}
		fire(a -> a.fireRemoved(record));
		return record;
	}

	/**
	 * The rating table of a type and name: the one held, or a new empty one when the name is
	 * free.
	 *
	 * @param name the table's name
	 * @param type its type
	 * @return the table, or null when a record of another class holds the name
	 */
	public RatingTable getRatingTable(String name, DataType type) {
		DataRecord record = find(name, type);
		if (record == null) {
			record = createPairedData(name, "", type);
		}
		return record instanceof RatingTable table ? table : null;
	}

	/**
	 * Writes every record to its .dss file.
	 *
	 * @return the number of records that could not be written
	 */
	public int save() {
		int failures = 0;
		for (DataRecord record : getRecords()) {
			if (record.write() < 0) {
				failures++;
			}
		}
		return failures;
	}

	// ----------------------------------------------------------------------
	// The project's paired data file
	// ----------------------------------------------------------------------

	/**
	 * Writes the project's paired data file: a section for the manager, then one for each record
	 * with its type, description, .dss file and pathname. The ordinates stay in the .dss files.
	 *
	 * @param path the paired data file
	 * @param name the project's name, which names the manager
	 */
	public void writeFile(String path, String name) {
		List<TextSection> sections = new ArrayList<>();
		sections.add(TextSection.fromLines(List.of(ParameterLine.of("Paired Data Manager", name),
				ParameterLine.of("Version", AppVersion.getVersionString(3)),
				ParameterLine.of("Filepath Separator", FileSystems.getDefault().getSeparator()))));
		for (DataRecord record : getRecords()) {
			List<ParameterLine> lines = new ArrayList<>();
			lines.add(ParameterLine.of("Paired Data", record.getName()));
			lines.add(ParameterLine.of("Paired Data Type", record.getType().toString()));
			if (!record.getDescription().isEmpty()) {
				lines.add(ParameterLine.of("Description", record.getDescription()));
			}
			// As with gages, the file is saved relative to the project directory.
			lines.add(ParameterLine.of("Filename", DataFileUtils.relativeToDataDir(record.getFileName())));
			lines.add(ParameterLine.of("Pathname", record.getPathname()));
			sections.add(TextSection.fromLines(lines));
		}
		HmsTextWriter.writeFile(sections, path);
	}

	/**
	 * Reads the records that a paired data file lists, with their ordinates from their .dss
	 * files. A record whose ordinates can't be read stays empty.
	 *
	 * @param path the paired data file
	 * @param directory the project directory, against which relative file names resolve
	 * @return the records; none when there is no such file
	 */
	public static PairedDataStore readFile(String path, String directory) {
		PairedDataStore manager = create();
		for (TextSection section : HmsTextFiles.readSections(path)) {
			if (!section.getName().equalsIgnoreCase("Paired Data")) {
				continue;
			}
			DataRecord record = newRecord(section.get("Paired Data"), DataType.fromName(section.get("Paired Data Type")));
			record.setDescription(section.get("Description"));
			String file = section.get("Filename");
			record.setFileName(file == null || file.isEmpty() ? "" : Path.of(directory).resolve(file).toString());
			record.setPathname(section.get("Pathname"));
			record.read();
			manager.add(record);
		}
		return manager;
	}

	// ----------------------------------------------------------------------
	// Listeners
	// ----------------------------------------------------------------------

	/** @param adapter a view or model following the records */
	void addAdapter(DataAdapter adapter) {
		adapters.add(adapter);
	}

	/** @param adapter a view or model that no longer follows the records */
	void removeAdapter(DataAdapter adapter) {
		adapters.remove(adapter);
	}

	/**
	 * Passes a held record's own changes on to the adapters.
	 */
	private final class Relay extends TableSeriesBase {

		Relay(DataRecord record) {
			super(record);
		}

		@Override
		public void dataChanged() {
			DataRecord record = getSource();
			fire(a -> a.fireChanged(record.getName(), record));
		}

		@Override
		public void nameChanged(String oldName) {
			DataRecord record = getSource();
			fire(a -> a.fireRenamed(oldName, record));
		}
	}

	/**
	 * Tells every adapter.
	 */
	private void fire(Consumer<DataAdapter> event) {
		for (DataAdapter adapter : adapters) {
			event.accept(adapter);
		}
	}
}
