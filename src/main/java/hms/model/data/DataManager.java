package hms.model.data;

import hms.model.data.grid.DataType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The paired data records of the open project. Two records may share a name only when their
 * types differ.
 */
public final class DataManager {

	private final List<DataRecord> records = new ArrayList<>();

	private DataManager() {
	}

	/** @return a manager with no records */
	public static DataManager create() {
		return new DataManager();
	}

	/**
	 * @param name a record's name
	 * @param type its type
	 * @return the record, or null
	 */
	public synchronized DataRecord find(String name, DataType type) {
		return records.stream()
				.filter(r -> r.getType() == type && DataPaths.namesMatch(r.getName(), name))
				.findFirst().orElse(null);
	}

	/**
	 * @param type a record type
	 * @return the records of that type, ordered by name
	 */
	public synchronized List<DataRecord> getRecords(DataType type) {
		return records.stream().filter(r -> r.getType() == type)
				.sorted(Comparator.comparing(DataRecord::getName)).toList();
	}
}
