package hms.model.data.gage;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.cache.DataCache;
import hms.cache.KeyValueRecord;
import hms.model.ModelBase;
import hms.model.data.DataPaths;
import hms.model.data.usgs.UsgsTimeSeriesWriter;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.time.TimeWindow;
import hms.util.DataFileUtils;
import hms.util.DateTimes;
import hms.util.StringUtil;
import hms.util.UniqueNames;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Manager class to store, update, delete, and
 * retrieve gage data.
 */
public class GageManager extends ModelBase {

	/**
	 * Gages are keyed by type plus name, so two gages may share a name only when their types
	 * differ.
	 */
	private final DataCache store;
	private GageManager() {
		super("");
		store = new DataCache();
	}

	public static GageManager create() {
		return new GageManager();
	}

	@Override
	public ZonedDateTime getLastComponentModifiedTime() {
		// Starts at the minimum so that a manager with no gages reports DateTimes.minDateTime.
		ZonedDateTime lastDate = DateTimes.minDateTime;
		for (SeriesRecord gage : getGages()) {
			ZonedDateTime curDate = gage.getLastModified();
			if (curDate.isAfter(lastDate))
				lastDate = curDate;
		}
		return lastDate;
	}

	@Override
	public ZonedDateTime getLastDependentModifiedTime() {
		// This manager has no dependents, so it always reports the minimum.
		return DateTimes.minDateTime;
	}

	public int count() {
		return getGages().size();
	}

	public SeriesRecord createGage(String name, String source, GageType type) {
		var gage = SeriesRecord.create(name, type);
		gage.setBPart(source);
		return putGage(gage);
	}

	/**
	 * Replaces any gage stored under the same type and name. A replacement fires onGageRemoved
	 * with the previous gage, and only a new key fires onGageAdded.
	 */
	public SeriesRecord putGage(SeriesRecord gage) {
		var prev = store.find(KeyValueRecord.keyOf(gage));
		store.take(gage);
		if (prev.isPresent()) {
			notifyRemoved(prev.get());
		} else {
			notifyAdded(gage);
		}
		return gage;
	}

	/**
	 * Copy the given gage.
	 * If requested, the referenced data is copied to a new file for the copy.
	 * The copy will have a unique name.
	 */
	public SeriesRecord copyGage(SeriesRecord gage, boolean copyData) {
		var record = gage.getRecordRef();
		// Without copyData the copy points at the same record, so both gages share one data file.
		var copiedRecord = copyData ? DataFileUtils.relocateDataFile(record) : record;
		// The name is made unique within the original's type, starting from the original name.
		var copy = SeriesRecord.create(uniqueName(gage.getVariableType(), gage.getName()), gage.getVariableType());
		copy.setRecord(copiedRecord);
		return putGage(copy);
	}

	public void addUniqueGage(String name, String source, GageType type) {
		putGage(SeriesRecord.copyWithName(findGage(name, type), source));
	}

	public SeriesRecord updateGage(String oldName, String newName, GageType type) {
		var origGageOpt = store.find(KeyValueRecord.keyOf(type, oldName));
		// Returns null when no gage of this type has oldName.
		if (origGageOpt.isEmpty())
			return null;
		var origGage = origGageOpt.get();
		// if newName is not taken, replace the gage with a renamed copy
		if (isNameAvailable(type, newName)) {
			// The renamed copy is stored before the original is deleted, and observers hear of the
			// rename only after both steps.
			var copy = SeriesRecord.copyWithName(origGage, newName);
			putGage(copy);
			deleteGage(origGage);
			notifyRenamed(oldName, copy);
			return copy;
		}

		// Name is taken: rename in place only if the normalized names match
		if (!DataPaths.namesMatch(StringUtil.normalize(origGage.getName()), StringUtil.normalize(newName))) {
			ErrorProcessor.notifyError(10402, new Object[] {newName},
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else {
			origGage.setName(newName);
			notifyRenamed(oldName, origGage);
		}

		return origGage;
	}

	public void removeGage(String name, GageType type) {
		var gageOpt = store.find(KeyValueRecord.keyOf(type, name));
		if (gageOpt.isEmpty()) {
			return;
		}
		var gage = gageOpt.get();
		deleteGage(gage);
		notifyRemoved(gage);
	}

	private void deleteGage(SeriesRecord gage) {
		// Only manual-entry gages have their series discarded; data in external files is left
		// alone.
		if (gage.getRecordRef().getType().isManual()) {
			var series = RecordUnits.forRecord(gage);
			series.discard();
		}
		store.store(gage);
	}

	public void clearData(GageType gageType, ZonedDateTime start) {
		// Only gages of the requested type that have a non-empty PartC are passed to the writer.
		var gages = getGages().stream().filter(gage -> gage.getVariableType().equals(gageType))
				.filter(gage -> !gage.getPartC().isEmpty()).collect(Collectors.toSet());
		UsgsTimeSeriesWriter.builder().withGages(gages).withStartTime(start).build().run();
	}

	public void applyTimeRange(SeriesRecord gage, TimeWindow window) {
		var start = window.getLocalStart();
		var end = window.getLocalEnd();
		// Observers are told only when addWindow reports that the window was added.
		var added = gage.addWindow(start, end);
		if (added) {
			notifyObservers(gageObserver -> gageObserver.onTimeWindowChanged(gage, start, end));
		}
	}

	public void setTimeRange(String name, GageType type, LocalDateTime startTime, LocalDateTime endTime) {
		// Without save permission this posts warning 10215 and changes nothing.
		if (!savePermitted()) {
			ErrorProcessor.notifyError(10215, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return;
		}

		var gage = findGage(name, type);
		if (gage != null) {
			// A successful removal is reported through onTimeWindowCleared, not
			// onTimeWindowChanged.
			var removed = gage.removeWindow(startTime, endTime);
			if (removed)
				notifyTimeWindowChanged(gage, startTime, endTime);
		}
	}

	/**
	 * Set the timewindow of a gage by name to a new time window.
	 * A new time window must be provided.
	 */
	public void setTimeRanges(String name, GageType type, LocalDateTime oldStart, LocalDateTime oldEnd, LocalDateTime newStart, LocalDateTime newEnd) {
		var gage = findGage(name, type);
		if (gage != null) {
			// Both windows are built before the replace so observers get the old and new values.
			var oldWindow = TimeWindow.of(oldStart, oldEnd);
			var newWindow = TimeWindow.of(newStart, newEnd);
			var updated = gage.replaceWindow(oldStart, oldEnd, newStart, newEnd);
			if (updated) {
				notifyRangeChanged(gage, oldWindow, newWindow);
			}
		}
	}

	public void resetGage(SeriesRecord gage) {
		// Clears the windows without marking the model modified or notifying observers.
		gage.clearWindows();
	}

	public Set<String> getFilePaths() {
		// Gages that share a file (for example copies made without copyData) yield one path.
		return getGages().stream().map(SeriesRecord::getRecordRef).map(RecordLocation::getFileName).collect(Collectors.toSet());
	}

	public boolean isNameAvailable(GageType type, String name) {
		return store.find(KeyValueRecord.keyOf(type, name)).isEmpty();
	}

	private void notifyRangeChanged(SeriesRecord gage, TimeWindow oldWindow, TimeWindow newWindow) {
		notifyObservers(obs -> obs.onRangeChanged(gage, oldWindow, newWindow));
	}

	private void notifyTimeWindowChanged(SeriesRecord gage, LocalDateTime s, LocalDateTime e) {
		notifyObservers(obs -> obs.onTimeWindowCleared(gage, s, e));
	}

	private void notifyAdded(SeriesRecord gage) {
		// The model is marked modified before observers run, so handlers already see it as
		// changed.
		modelModified();
		notifyObservers(obs -> obs.onGageAdded(gage));
	}

	private void notifyRemoved(SeriesRecord gage) {
		modelModified();
		notifyObservers(obs -> obs.onGageRemoved(gage));
	}

	private void notifyRenamed(String origName, SeriesRecord renamed) {
		modelModified();
		notifyObservers(observer -> observer.onGageRenamed(origName, renamed));
	}

	public String uniqueName(GageType type, String prefix) {
		Predicate<String> isUnique = name -> isNameAvailable(type, name);
		// A null or blank prefix falls back to numbered names based on "Gage".
		String fullPath = (prefix != null && !prefix.isBlank())
			? UniqueNames.fromBase(prefix, isUnique)
			: UniqueNames.numbered("Gage", isUnique);
		return fullPath;
	}

	public SeriesRecord findGage(final String gageName, final GageType type) {
		return store.find(KeyValueRecord.keyOf(type, gageName)).orElse(null);
	}

	/**
	 * @param gageName a gage's name
	 * @param type its type
	 * @return the gage, or null, as {@link #findGage(String, GageType)}
	 */
	public SeriesRecord find(String gageName, GageType type) {
		return findGage(gageName, type);
	}

	/**
	 * @param gageName a gage's name
	 * @param type its type
	 * @return the gage, or null, as {@link #findGage(String, GageType)}
	 */
	public SeriesRecord findRecord(String gageName, GageType type) {
		return findGage(gageName, type);
	}

	/**
	 * @param gageName a gage's name
	 * @param type its type
	 * @return the gage, or null, as {@link #findGage(String, GageType)}
	 */
	public SeriesRecord getRecord(String gageName, GageType type) {
		return findGage(gageName, type);
	}

	/**
	 * @param gageName a gage's name
	 * @param type its type
	 * @return the gage's record, or null, as {@link #getGageInfo(String, GageType)}
	 */
	public SeriesSource findSource(String gageName, GageType type) {
		return getGageInfo(gageName, type);
	}

	/**
	 * @param type a gage type
	 * @return the gages of that type, as {@link #findGagesOfType(GageType)}
	 */
	public List<SeriesRecord> getRecords(GageType type) {
		return findGagesOfType(type);
	}

	/**
	 * @param type a gage type
	 * @return the gages of that type, as {@link #findGagesOfType(GageType)}
	 */
	public List<SeriesRecord> recordsOfType(GageType type) {
		return findGagesOfType(type);
	}

	public SeriesSource getGageInfo(String gageName, GageType type) {
		// Returns null when no such gage exists.
		return Optional.ofNullable(findGage(gageName, type)).map(SeriesRecord::getSource).orElse(null);
	}

	public List<SeriesRecord> getGages() {
		// Returns a new list, so changing it does not change the store.
		return new ArrayList<>(store.values());
	}

	private void notifyObservers(Consumer<GageObserver> action) {
		// Runs over a copy of the observers, and only GageObserver instances receive the callback.
		// An observer that an earlier one's handling detached, as the gage group of a met model
		// that a rename's count unloaded, is no longer told.
		getObserversCopy().stream().filter(GageObserver.class::isInstance).map(GageObserver.class::cast)
		.filter(observer -> getObserversCopy().contains(observer)).forEach(action);
	}

	public static void save(GageManager manager, String filepath) {
		// The version is stamped before writing because the writer saves savedModelVersion into
		// the manager section.
		manager.setSavedModelVersion(AppVersion.getVersionString(3));
		GageWriter.create(manager, filepath).write();
	}

	/**
	 * Clear all cached gage data.
	 */
	public static void refreshState() {
		TimeSeriesCache.INSTANCE.clearCache();
	}

	/**
	 * Invalidate cached data for the given gage.
	 */
	public static void refreshGage(SeriesRecord gage) {
		TimeSeriesCache.INSTANCE.invalidate(gage.getSource());
	}

	/**
	 * Get a copy of all gages of a given type
	 */
	public List<SeriesRecord> findGagesOfType(GageType type) {
		return getGages().stream()
				.filter(gage -> gage.getVariableType().equals(type))
				.collect(Collectors.toCollection(ArrayList::new));
	}
}
