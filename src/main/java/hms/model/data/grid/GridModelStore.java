package hms.model.data.grid;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.cache.CacheKeys;
import hms.cache.ModelCache;
import hms.model.ModelBase;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.grid2.RecordLocation;
import hms.util.DataFileUtils;
import hms.util.DateTimes;
import hms.util.StringUtil;
import hms.util.UniqueNames;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Grid store. It stores each grid as a {@link DataReference} and notifies
 * any observers of grid changes.
 *
 */
public class GridModelStore extends ModelBase {

	private static final Logger logger3 = Logger.getLogger(GridModelStore.class.getName());

	// Keyed by grid type and name
	private final ModelCache store = new ModelCache();

	/**
	 * Instances come only from create().
	 */
	private GridModelStore() {
		super("");
	}

	public static GridModelStore create() {
		return new GridModelStore();
	}

	public Collection<DataReference> getGrids() {
		return store.values();
	}

	/**
	 * Grids are keyed by type and name. Returns null when absent.
	 */
	public DataReference getGrid(String name, DataType type) {
		return store.find(CacheKeys.keyOf(type, name)).orElse(null);
	}

	/**
	 * @param name a grid's name
	 * @param type its kind
	 * @return the grid, or null, as {@link #getGrid(String, DataType)}
	 */
	public DataReference find(String name, DataType type) {
		return getGrid(name, type);
	}

	/**
	 * @param name a grid's name
	 * @param type its kind
	 * @return the grid, or null, as {@link #getGrid(String, DataType)}
	 */
	public DataReference getDataReference(String name, DataType type) {
		return getGrid(name, type);
	}

	/**
	 * @param name a grid's name
	 * @param type its kind
	 * @return the grid, or null, as {@link #getGrid(String, DataType)}
	 */
	public DataReference getGridReference(String name, DataType type) {
		return getGrid(name, type);
	}

	public GridDataSet getGridData(String name, DataType gridType) {
		return Optional.ofNullable(getGrid(name, gridType))
				.map(DataReference::getData)
				.orElse(null);
	}

	public DataReference getOrCreateGrid(String name, DataType type) {
		Optional<DataReference> grid = store.find(CacheKeys.keyOf(type, name));
		if (grid.isPresent()) {
			return grid.get();
		}
		// Unlike addGrid, a grid created here is stored without notifying observers.
		DataReference created = DataReference.create(name, type);
		store.add(created);
		return created;
	}

	@Override
	public ZonedDateTime getLastComponentModifiedTime() {
		// An empty store reports DateTimes.minDateTime.
		ZonedDateTime lastModified = DateTimes.minDateTime;

		for (DataReference grid : store.values()) {
			ZonedDateTime gridLastModified = grid.getLastModified();
			if (gridLastModified.isAfter(lastModified)) {
				lastModified = gridLastModified;
			}
		}

		return lastModified;
	}

	@Override
	public ZonedDateTime getLastDependentModifiedTime() {
		return DateTimes.minDateTime;
	}

	public List<DataReference> getGridsOf(DataType type) {
		return getGrids().stream()
				.filter(grid -> grid.getType().equals(type))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	public int gridCount() {
		return getGrids().size();
	}

	public DataReference addGrid(DataReference grid) {
		// The lookup happens before adding, because adding under the same type and name replaces
		// the earlier entry, which is then reported as replaced.
		Optional<DataReference> replaced = store.find(CacheKeys.keyOf(grid));
		store.add(grid);

		if (replaced.isPresent()) {
			notifyReplaced(replaced.get(), grid);
		} else {
			notifyAdded(grid);
		}

		return grid;
	}

	/**
	 * @param grid a grid to add, as {@link #addGrid(DataReference)}
	 * @return the grid
	 */
	public DataReference add(DataReference grid) {
		return addGrid(grid);
	}

	public DataReference copyGrid(DataReference original, boolean copyDataFile) {
		RecordLocation source = original.getSource();
		if (copyDataFile) {
			source = DataFileUtils.relocateDataFile(source);
		}
		// A unique name keeps the copy from replacing the original.
		DataReference copy = DataReference.create(getUniqueName(original.getType(), original.getName()), original.getType());
		copy.setSource(source);
		return addGrid(copy);
	}

	public void copyGridAs(String originalName, String newName, DataType type) {
		DataReference original = getGrid(originalName, type);
		DataReference copy = DataReference.copyOf(original);
		copy.setName(newName);
		// If newName is already taken, the existing grid is replaced and observers are told so.
		addGrid(copy);
	}

	public DataReference renameGrid(String oldName, String newName, DataType type) {
		Optional<DataReference> optionalGrid = store.find(CacheKeys.keyOf(type, oldName));
		if (optionalGrid.isEmpty()) {
			logger3.info(() -> "Attempted to rename a non-existent grid");
			return null;
		}

		DataReference grid = optionalGrid.get();

		boolean isNewPathNameMissing = isGridMissing(type, newName);
		// A taken name is rejected with error 10632 and the grid is returned unchanged, unless
		// DataPaths.isSamePath finds the normalized old and new names the same.
		if (!isNewPathNameMissing && !DataPaths.isSamePath(StringUtil.normalize(grid.getName()), StringUtil.normalize(newName))) {
			ErrorProcessor.notifyError(10632, new Object[] { newName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return grid;
		}

		// Remove and re-add the grid so that the cache is keyed by
		// the updated name
		store.remove(grid);
		grid.setName(newName);
		store.add(grid);

		notifyRenamed(oldName, grid);

		return grid;
	}

	public void removeGrid(String name, DataType type) {
		Optional<DataReference> optionalGrid = store.find(CacheKeys.keyOf(type, name));
		if (optionalGrid.isEmpty()) {
			logger3.info(() -> "Attempted to remove a non-existent grid");
			return;
		}

		DataReference grid = optionalGrid.get();
		store.remove(grid);

		notifyRemoved(grid);
	}
	
	/**
	 * Returns the distinct data file paths of all grids, not DSS pathnames.
	 */
	public Set<String> getGridPathnames() {
		return getGrids().stream()
				.map(DataReference::getSource)
				.map(RecordLocation::getFilePath)
				.collect(Collectors.toSet());
	}

	/**
	 * Writes the grid model to the given destination file.
	 *
	 */
	public static void writeModel(GridModelStore gridModel, String destinationFileName) {
		// The version is stamped on the model before it is written.
		gridModel.setSavedModelVersion(AppVersion.getVersionString(3));
		GridModelWriter.write(gridModel, destinationFileName).save();
	}

	/**
	 * Reads a grid model from the grid file that {@link #writeModel} writes.
	 *
	 * @param sourceFileName the grid file
	 * @param projectDirectory the directory against which relative data file names resolve
	 * @return the grids; an empty model when there is no such file
	 */
	public static GridModelStore readModel(String sourceFileName, String projectDirectory) {
		return GridModelReader.read(sourceFileName, projectDirectory);
	}

	public boolean isGridMissing(DataType type, String name) {
		return store.find(CacheKeys.keyOf(type, name)).isEmpty();
	}
	
	private void notifyAdded(DataReference grid) {
		forEachObserver(observer -> observer.onGridAdded(grid));
	}

	private void notifyRemoved(DataReference grid) {
		forEachObserver(observer -> observer.onGridRemoved(grid));
	}

	private void notifyRenamed(String oldName, DataReference grid) {
		forEachObserver(observer -> observer.onGridRenamed(oldName, grid));
	}
	
	private void notifyReplaced(DataReference oldRef, DataReference newRef) {
		forEachObserver(observer -> observer.onGridReplaced(oldRef, newRef));
	}

	private void forEachObserver(Consumer<GridModelObserver> consumer) {
		// Observers of the store held by DataStore are notified, not those of this instance. With
		// no current store, nothing is sent.
		GridModelStore current = DataStore.getGridStore();
		if (current == null) {
			return;
		}

		current.getObserversCopy()
				.stream().filter(GridModelObserver.class::isInstance)
				.map(GridModelObserver.class::cast)
				.forEach(consumer);
	}

	public String getUniqueName(DataType type, String baseName) {
		Predicate<String> missing = candidate -> isGridMissing(type, candidate);

		// A null or blank base name gets a generated name based on Grid.
		return (baseName == null || baseName.isBlank())
				? UniqueNames.numbered("Grid", missing)
				: UniqueNames.fromBase(baseName, missing);
	}
	
	public static void clearCache() {
		GridReaderCache.INSTANCE.clearCaches();
	}

	static Optional<DataReference> findGrid(RecordLocation source) {
		GridModelStore current = DataStore.getGridStore();
		if (current == null) {
			return Optional.empty();
		}

		// Searches the current store, not this instance. The first grid with an equal source wins.
		return current.getGrids().stream()
				.filter(grid -> Objects.equals(grid.getSource(), source))
				.findFirst();
	}
}
