package hms.model.data.grid;

import hec.heclib.dss.HecDataManager;

import hms.ValidationResult;

import hms.model.data.DataPaths;
import hms.model.data.ModifiedTracker;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid2.EntryType;
import hms.model.data.time.TimeWindow;
import hms.model.data.validation.ValidationRequest;
import hms.model.data.validation.GridDataValidator;
import hms.model.data.validation.ValidationTarget;
import hms.model.data.window.DataLocationBuilder;
import hms.model.data.window.Variant;
import hms.model.data.window.WindowStore;

import java.io.File;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A grid of the project: its name, type and description, and the record that holds its values (a
 * .dss record, or a file of another format). A compute may point the grid at an alternate record
 * for a while, as a data variant or a forecast asks; the grid's data are read from the record
 * through {@link GridDataSet}.
 */
public class DataReference extends ModifiedTracker {

	private String name;
	private final DataType type;
	private String description = "";
	private RecordLocation source = RecordLocation.of(EntryType.UNSPECIFIED, "", "");
	private final WindowStore windowStore = new WindowStore();
	private GridDataSet data;
	private final List<DataListenerBase> listeners = new CopyOnWriteArrayList<>();

	private DataReference(String name, DataType type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * @param name the grid's name
	 * @param type its type
	 * @return a grid with no record yet
	 */
	public static DataReference create(String name, DataType type) {
		return new DataReference(name, type);
	}

	/**
	 * @param original a grid
	 * @return a grid of the same name, type, description and record
	 */
	public static DataReference copyOf(DataReference original) {
		DataReference copy = new DataReference(original.name, original.type);
		copy.description = original.description;
		copy.source = original.source;
		return copy;
	}

	// ----------------------------------------------------------------------
	// Identity
	// ----------------------------------------------------------------------

	/** @return the grid's name */
	public String getName() {
		return name;
	}

	/** @return the grid's name, as lists show it */
	public String getDisplayName() {
		return name;
	}

	/** @param value the grid's new name */
	public void setName(String value) {
		name = value;
		touch();
		fire(l -> l.fireNameChanged(value));
	}

	/** @return the grid's description */
	public String getDescription() {
		return description;
	}

	/** @param value the grid's description */
	public void setDescription(String value) {
		description = value == null ? "" : value;
		touch();
		fire(l -> l.fireDescriptionChanged(description));
	}

	/** @return the grid's type */
	public DataType getType() {
		return type;
	}

	/** @return the grid's type */
	public DataType getDataType() {
		return type;
	}

	/** @return the grid's type */
	public DataType getVariableType() {
		return type;
	}

	/** @return the grid's type */
	public DataType getParameter() {
		return type;
	}

	/** @return the time the grid was last changed */
	public ZonedDateTime getLastModifiedTime() {
		return getLastModified();
	}


	/**
	 * Two grids are the same when they have the same type and their names match.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof DataReference grid && grid.type == type && DataPaths.namesMatch(grid.name, name);
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	// ----------------------------------------------------------------------
	// The record
	// ----------------------------------------------------------------------

	/** @return the record that the grid's values are read from: the alternate one while set */
	public RecordLocation getSource() {
		Variant selected = windowStore.getSelected();
		return selected == null ? source : selected.getSource();
	}

	/** @return the record that the grid's values are read from */
	public RecordLocation getDataSource() {
		return getSource();
	}

	/** @return the record that the grid's values are read from */
	public RecordLocation getRecordRef() {
		return getSource();
	}

	/**
	 * Points the grid at another record; its data are read afresh.
	 *
	 * @param value the record
	 */
	public void setSource(RecordLocation value) {
		source = value;
		data = null;
		touch();
		fire(l -> l.fireSourceChanged(value));
		fire(l -> l.firePathChanged(value.getFileName(), value.getPathname()));
	}

	/**
	 * @param value the record, as {@link #setSource(RecordLocation)}
	 */
	public void setDataSource(RecordLocation value) {
		setSource(value);
	}

	/**
	 * @param value the record, as {@link #setSource(RecordLocation)}
	 */
	public void addSource(RecordLocation value) {
		setSource(value);
	}

	/**
	 * Keeps the record's file and pathname but reads it as another kind of entry.
	 *
	 * @param entryType the kind of entry
	 */
	public void setEntryType(EntryType entryType) {
		setSource(source.withEntryType(entryType));
	}

	/** @return the kinds of entry that a grid's record may be */
	public List<EntryType> getEntryTypes() {
		List<EntryType> types = new ArrayList<>(Arrays.asList(EntryType.values()));
		types.remove(EntryType.UNSPECIFIED);
		return types;
	}

	/** @return the variable that the grid reads in its record's file */
	public String getVariableName() {
		return getSource().getPathname();
	}

	/**
	 * The variables that the record's file holds: the pathnames of a .dss file, or the grid's own
	 * variable for a file of another format.
	 *
	 * @return the names
	 */
	public List<String> getVariableNames() {
		RecordLocation current = getSource();
		if (current.getEntryType().isDss() && new File(current.getFileName()).isFile()) {
			HecDataManager dss = new HecDataManager(current.getFileName());
			try {
				String[] names = dss.getCatalog(true, null);
				return names == null ? List.of() : List.of(names);
			} finally {
				dss.done();
			}
		}
		return List.of(current.getPathname());
	}

	/** @return true when the record's file can be read */
	public boolean isAvailable() {
		RecordLocation current = getSource();
		return RecordLocation.isDefined(current) && new File(current.getFilePath()).exists();
	}

	/** @return the units of the grid's values, as its record states them */
	public String getUnit() {
		return getData().getUnits();
	}

	// ----------------------------------------------------------------------
	// Alternate records
	// ----------------------------------------------------------------------

	/**
	 * Adds an alternate record that a data variant names, and reads from it.
	 *
	 * @param key the variant's key
	 * @param dssFileName the alternate .dss file
	 * @param pathname the alternate pathname
	 * @return the alternate record
	 */
	public Variant createVariant(String key, String dssFileName, String pathname) {
		Variant variant = windowStore.query(key, dssFileName, pathname);
		data = null;
		return variant;
	}

	/**
	 * Links the variant of a key to the model location that writes its record.
	 *
	 * @param key the variant's key
	 * @param location the model location
	 */
	public void setVariant(String key, DataLocationBuilder location) {
		windowStore.put(key, location);
		data = null;
	}

	/** @param fileName the .dss file to read from instead of the grid's own */
	public void setAlternateDssFile(String fileName) {
		windowStore.setPartE(fileName);
		data = null;
	}

	/** @param pathname the pathname to read instead of the grid's own */
	public void setAlternatePathname(String pathname) {
		windowStore.setPartF(pathname);
		data = null;
	}

	/** @param fileName the .dss file to read from, as {@link #setAlternateDssFile(String)} */
	public void setPartEAlt(String fileName) {
		setAlternateDssFile(fileName);
	}

	/** @param pathname the pathname to read, as {@link #setAlternatePathname(String)} */
	public void setPartFAlt(String pathname) {
		setAlternatePathname(pathname);
	}

	/**
	 * Drops the alternate records, and the data read from them.
	 */
	public void clearStore() {
		windowStore.clear();
		data = null;
	}

	/**
	 * Reads from the grid's own record again, dropping any alternate.
	 */
	public void reloadRecord() {
		windowStore.reload();
		data = null;
	}

	// ----------------------------------------------------------------------
	// The data
	// ----------------------------------------------------------------------

	/** @return the grid's data, read from its record when first asked for */
	public synchronized GridDataSet getData() {
		if (data == null) {
			data = new GridDataSet(getSource());
		}
		return data;
	}

	/** @return the grid's data */
	public GridDataSet getGridData() {
		return getData();
	}

	/** @return the grid's data */
	public GridDataSet getDataSet() {
		return getData();
	}

	/** @return the grid's data */
	public GridDataSet getGrid() {
		return getData();
	}

	/** @return the grid's data */
	public GridDataSet getSpec() {
		return getData();
	}

	/**
	 * Reads the data again when the record's file changed since they were read.
	 */
	public synchronized void refresh() {
		if (data != null && !data.getState().isUpToDate()) {
			GridReaderCache.INSTANCE.evict(getSource());
			data = null;
		}
	}

	/**
	 * Keeps the data read so far, so that a compute that follows reads no record again.
	 */
	public void retain() {
		getData();
	}

	/**
	 * Drops the data read, so that they are read again when next asked for.
	 */
	public synchronized void clear() {
		GridReaderCache.INSTANCE.evict(getSource());
		data = null;
	}

	/**
	 * Checks the grid with the grid validators: its file must be there, its record named and of
	 * the file's format, and its records must hold the grid's kind of data. The result is kept
	 * until the file changes.
	 *
	 * @return the problems found, empty when none
	 */
	public Collection<String> validate() {
		ValidationResult result = GridDataValidator.INSTANCE.validate(new ValidationRequest(this,
				TimeWindow.unbounded(), ValidationTarget.METADATA, ValidationTarget.DATA));
		return result.isValid() ? List.of() : result.getMessages();
	}

	// ----------------------------------------------------------------------
	// Listeners
	// ----------------------------------------------------------------------

	/** @param listener a view or model following this grid */
	void addListener(DataListenerBase listener) {
		listeners.add(listener);
	}

	/** @param listener a view or model that no longer follows this grid */
	void removeListener(DataListenerBase listener) {
		listeners.remove(listener);
	}

	/**
	 * Stops every listener, as the grid is dropped from the project.
	 */
	@Override
	public void detachAllObservers() {
		super.detachAllObservers();
		for (DataListenerBase listener : listeners) {
			listener.dispose();
		}
	}

	/**
	 * Tells every listener.
	 */
	private void fire(Consumer<DataListenerBase> event) {
		for (DataListenerBase listener : listeners) {
			event.accept(listener);
		}
	}
}
