package hms.model.met;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataChangeSet;
import hms.model.data.DataStore;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.AnnualPattern;
import hms.model.data.UnitHydrographTable;
import hms.model.data.grid.DataType;
import hms.model.data.RatingTable;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class which tracks file information for precipitation files.
 */
public class MetFile implements Comparable {

	/**
	 * Logger
	 */
	static final Logger log =
			Logger.getLogger(MetFile.class.getName());

	/**
	 * Constructor.
	 *
	 * @param name        the name of the met-model.
	 * @param description the met-model description.
	 * @param fileName    the file name where met-model is stored.
	 * @param date        the last modified date of the met-model.
	 * @param time        the last modified time of day of the met-model.
	 */
	public MetFile(String name,
	               String description,
	               String extra,
	               String fileName,
	               String date,
	               String time) {
		// Describes a file on disk without loading it. There is no model and the usage count is 0,
		// so the first acquireModel loads it.
		model = null;
		modelHandler = null;
		usageCount = new AtomicInteger(0);
		lock = new ReentrantLock();
		nameLock = new ReentrantLock();
		listeners = new ArrayList<>(20);
		entries = new ArrayList<>(20);

		this.name = name;
		this.description = description;
		this.fileName = fileName;
		// The date and time text are joined into one date-time string before parsing.
		this.lastModifiedTime = DateTimes.parseZonedDateTime(DateFields.of(date, time).toDateTimeString());

		// The gage, paired-data and grid stores are watched for the whole life of this object;
		// dispose detaches them.
		observations = new SeriesListener(this,
				DataStore.getGageManager());
		values = new ValueListener(this,
				DataStore.getDataSource());
		items = new MetGridListener(this,
				DataStore.getGridStore());

	}//end MetFile constructor

	/**
	 * Constructor.
	 *
	 * @param model attribute values.
	 */
	public MetFile(MeteorologicModel model) {
		// Wraps an already loaded model, so the usage count starts at 1. The caller holds one use
		// that a later release must balance.
		this.model = model;
		modelHandler = new TimeListener(this, this.model);
		usageCount = new AtomicInteger(1);
		lock = new ReentrantLock();
		nameLock = new ReentrantLock();
		listeners = new ArrayList<>(20);
		entries = new ArrayList<>(20);

		this.name = this.model.name();
		this.description = this.model.description();
		this.fileName = this.model.getFileName();
		this.lastModifiedTime =
				this.model.getLastModifiedTime();
		// Keeps the latest of the model, component and dependent times. Example: model 10:00,
		// component 10:05 and dependent 09:50 give 10:05.
		ZonedDateTime lmt = this.model.getLastComponentModifiedTime();
		if (lmt.isAfter(lastModifiedTime)) lastModifiedTime = lmt;
		lmt = this.model.getLastDependentModifiedTime();
		if (lmt.isAfter(lastModifiedTime)) lastModifiedTime = lmt;

		observations = new SeriesListener(this,
				DataStore.getGageManager());
		values = new ValueListener(this,
				DataStore.getDataSource());
		items = new MetGridListener(this,
				DataStore.getGridStore());

	}//end MetFile constructor

	/**
	 * Constructor.
	 *
	 * @param metFile attribute values.
	 */
	public MetFile(MetFile metFile) {
		// Copies only the descriptive fields and the time. The copy starts unloaded, with its own
		// locks, listeners and entries.
		model = null;
		modelHandler = null;
		usageCount = new AtomicInteger(0);
		lock = new ReentrantLock();
		nameLock = new ReentrantLock();
		listeners = new ArrayList<>(20);
		entries = new ArrayList<>(20);

		name = metFile.nameForOutput();
		description = metFile.descriptionForOutput();
		fileName = metFile.fileNameForOutput();

		lastModifiedTime = metFile.getLastModifiedTime();

		observations = new SeriesListener(this,
				DataStore.getGageManager());
		values = new ValueListener(this,
				DataStore.getDataSource());
		items = new MetGridListener(this,
				DataStore.getGridStore());

	}//end MetFile constructor

	private String nameForOutput() {
		return name;
	}//end nameForOutput

	private String descriptionForOutput() {
		return description;
	}//end descriptionForOutput

	private String fileNameForOutput() {
		return fileName;
	}//end fileNameForOutput

	/**
	 * Dates are formatted in UTC, so the output does not depend on the stored zone.
	 */
	private String lastModifiedDateText() {
		return DateTimes.formatDate(DateTimes.toUtc(lastModifiedTime));
	}//end lastModifiedDateText

	private String lastModifiedTimeText() {
		return DateTimes.formatTime(DateTimes.toUtc(lastModifiedTime));
	}//end lastModifiedTimeText

	/**
	 * Compare this <code>MetFile</code> to others.
	 *
	 * @param obj Object to compare
	 * @return Result of comparison
	 */
	public int compareWith(MetFile obj) {
		// Ordering and equals both use the DataPaths name comparator.
		String name = getName();
		String other = obj.getName();
		return DataPaths.nameComparator().compare(name, other);
	}//end compareWith

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MetFile)) return false;
		MetFile metFile = (MetFile) o;
		return compareWith(metFile) == 0;
	}//end equals

	@Override
	public int hashCode() {
		// The hash uses the raw name. It agrees with equals only while the name comparator returns
		// 0 just for equal strings.
		return Objects.hashCode(name);
	}//end hashCode

	/**
	 * Access the name.
	 *
	 * @return The name
	 */
	public String getName() {
		// nameLock guards name, description and fileName apart from the load lock. loadModel calls
		// getName while holding lock, so the order is lock first, then nameLock.
		nameLock.lock();
		try {
			return this.name;
		}
		finally {
			nameLock.unlock();
		}
	}//end getName

	/**
	 * Access the description.
	 *
	 * @return The descriptor
	 */
	public String getDescription() {
		nameLock.lock();
		try {
			return this.description;
		}
		finally {
			nameLock.unlock();
		}
	}//end getDescription

	/**
	 * Access the file name.
	 *
	 * @return The file name
	 */
	public String getFileName() {
		nameLock.lock();
		try {
			return this.fileName;
		}
		finally {
			nameLock.unlock();
		}
	}//end getFileName

	/**
	 * Access last modified time.
	 *
	 * @return The last modified time
	 */
	public ZonedDateTime getLastModifiedTime() {
		// While loaded, the times are read live from the model. The use taken here is released
		// before returning, leaving the count unchanged.
		if (isLoaded()) {
			MeteorologicModel current = acquireModel();
			ZonedDateTime lmt = current.getLastModifiedTime();
			ZonedDateTime lct = current.getLastComponentModifiedTime();
			if (lct.isAfter(lmt)) lmt = lct;
			lct = current.getLastDependentModifiedTime();
			if (lct.isAfter(lmt)) lmt = lct;
			release();
			return lmt;
		}
		else if (DateTimes.isMissing(lastModifiedTime)) {
			// Unloaded with no known time: the model is loaded to read its times, and the latest
			// is cached. The release below takes the count back to 0, which unloads the model
			// again.
			MeteorologicModel model = acquireModel();

			lastModifiedTime = model.getLastModifiedTime();
			ZonedDateTime other =
					model.getLastComponentModifiedTime();
			if (other != null) {
				if (lastModifiedTime == null) {
					lastModifiedTime = other;
				}
				else if (other.isAfter(lastModifiedTime)) {
					lastModifiedTime = other;
				}
			}
			other = model.getLastDependentModifiedTime();
			if (other.isAfter(lastModifiedTime)) {
				lastModifiedTime = other;
			}

			release();
			return lastModifiedTime;
		}

		// Reached only when unloaded with lastModifiedTime already set.
		return lastModifiedTime;
	}//end getLastModifiedTime

	/**
	 * Register an observer for this object.
	 *
	 * @param observer The observer
	 */
	public void addListener(MetFileListener observer) {
		// The list is guarded by its own monitor. The notify methods copy it under the monitor and
		// call listeners outside it.
		synchronized (listeners) {
			listeners.add(observer);
		}
	}//end addListener

	/**
	 * Remove an observer of this object.
	 *
	 * @param observer The observer
	 */
	public void removeListener(MetFileListener observer) {
		synchronized (listeners) {
			listeners.remove(observer);
		}
	}//end removeListener

	/**
	 * Answer whether this object is in use.
	 *
	 * @return true if in use, false otherwise
	 */
	public boolean isLoaded() {
		lock.lock();
		try {
			// Loaded means at least one acquire not yet balanced by a release.
			return usageCount.get() > 0;
		}
		finally {
			lock.unlock();
		}
	}//end isLoaded

	/**
	 * Access the met model, loading from disk if needed.
	 *
	 * @return Loaded met model
	 */
	public MeteorologicModel acquireModel() {
		lock.lock();
		try {
			// Every call that returns a model counts, including the one that loads, and each needs
			// exactly one release.
			// refreshBasins runs only on a fresh load.
			usageCount.incrementAndGet();
			if (model == null) {
				loadModel(null);
				if (model == null) {
					usageCount.decrementAndGet();
					return null;
				}
				model.refreshBasins();
			}
			return model;
		}
		finally {
			lock.unlock();
		}
	}//end acquireModel

	/**
	 * Loads the met model from disk if it is not loaded, without holding a use of it.
	 */
	public void load() {
		lock.lock();
		try {
			if (model == null) {
				loadModel(null);
				if (model != null) {
					model.refreshBasins();
				}
			}
		}
		finally {
			lock.unlock();
		}
	}//end load

	/**
	 * Access the met model, loading it from disk if needed, without holding a use of it.
	 *
	 * @return the met model, or null when it cannot be loaded
	 */
	public MeteorologicModel getModel() {
		load();
		return model;
	}//end getModel

	public int removeFromProjectDir() {

		return removeFromDirectory(
				DataStore
						.getProject()
						.projectDirectory());
	}//end removeFromProjectDir

	/**
	 * Saves the loaded model to baseDirectory joined with its file name. Returns 0 when nothing is
	 * loaded, -1 after reporting error 10144 when the joined path is empty, and otherwise the
	 * result of saveToFile.
	 */
	public int removeFromDirectory(String baseDirectory) {


		lock.lock();
		try {
			if (model == null) return 0;

			String fullName =
					StringUtil.joinPath(baseDirectory,
							model.getFileName());
			if (fullName.length() == 0) {
				ErrorProcessor.notifyError(
						10144,
						new Object[]{model.name()},
						ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST
				);
				return -1;
			}

			return model.saveToFile(fullName, true);
		}
		finally {
			lock.unlock();
		}
	}//end removeFromDirectory

	/**
	 * Write this file to a text file in the meteorological results file.
	 *
	 * @param writer the output writer.
	 */
	public void writeTo(PrintWriter writer) {
		// Fixed record layout: a header line, indented fields, then End: and a blank line.
		writer.println("Precipitation: " + nameForOutput());
		writer.println("     Filename: " + fileNameForOutput());
		writer.println("     Description: " + descriptionForOutput());
		writer.println("     Last Modified Date: " + lastModifiedDateText());
		writer.println("     Last Modified Time: " + lastModifiedTimeText());
		writer.println("End:");
		writer.println();
	}//end writeTo

	//-------------------------------------------------- Property Setter(s)

	/**
	 * Set the name.
	 *
	 * @param newValue The name
	 */
	protected void setName(String newValue) {
		nameLock.lock();
		try {
			if (newValue != null) {
				this.name = newValue;
				// The file name is rederived from the new name with the .met extension. A null
				// name changes nothing.
				this.fileName = StringUtil.withExtension(this.name, ".met");
			}
		}
		finally {
			nameLock.unlock();
		}
	}//end setName

	/**
	 * Set the descriptor
	 *
	 * @param newValue The descriptor
	 */
	protected void setDescription(String newValue) {
		nameLock.lock();
		try {
			if (newValue != null) {
				this.description = newValue;
			}
		}
		finally {
			nameLock.unlock();
		}
	}//end setDescription

	/**
	 * Apply a basin rename to the model.
	 *
	 * @param oldVal Previous name
	 * @param newVal Current name
	 */
	public void addValue(String oldVal,
	                     String newVal) {
		lock.lock();
		try {
			// Holds a use for the rename, loading if needed. A model loaded only for this call is
			// saved and unloaded by the release.
			usageCount.incrementAndGet();
			if (model == null) {
				model = loadModel(null);
			}
			model.renameBasin(oldVal, newVal);
			release();
		}
		finally {
			lock.unlock();
		}
	}//end addValue

	/**
	 * Remove a basin name from the model.
	 *
	 * @param value Basin name
	 */
	public void addFile(String value) {
		lock.lock();
		try {
			usageCount.incrementAndGet();
			if (model == null) {
				model = loadModel(null);
			}
			model.removeBasinName(value);
			release();
		}
		finally {
			lock.unlock();
		}
	}//end addFile

	/**
	 * Set the last modified time.
	 *
	 * @param newValue The last modified time
	 */
	protected void updateLastModified(ZonedDateTime newValue) {
		// The first value is taken without notice. Later values only move the time forward and
		// notify listeners; an earlier or equal time is ignored.
		if (lastModifiedTime == null) {
			lastModifiedTime = newValue;
		}
		else if (newValue.isAfter(lastModifiedTime)) {
			lastModifiedTime = newValue;
			notifyTimeChanged(lastModifiedTime);
		}
	}//end updateLastModified

	/**
	 * Free the loaded model.
	 */
	public void release() {
		lock.lock();
		try {
			// Only the release that reaches 0 unloads: releasing notice, save, detach of the time
			// listener, then entries rebuilt and references dropped.
			int count = usageCount.decrementAndGet();
			if (count == 0) {
				notifyReleasing();
				removeFromProjectDir();
				if (modelHandler != null) {
					modelHandler.detach();
					modelHandler = null;
				}
				// Must run before model is cleared, since it reads the model's change summary.
				if (model != null) loadEntries(model);
				try {
					model.releaseReferences();
				}
				catch (NullPointerException e) {
					log.log(Level.WARNING, e, e::getMessage);
				}
				finally {
					model = null;
				}
				notifyReleased();
			}

			// Extra releases drive the count below 0; it is reset so the next acquire starts again
			// at 1.
			if (count < 0) usageCount.set(0);
		}
		finally {
			lock.unlock();
		}
	}//end release

	/**
	 * Free the loaded model and all entries.
	 */
	public void dispose(boolean doFileRemove) {
		// The model is closed first, so listeners get the release notices before they are
		// detached.
		closeModel(doFileRemove);

		try {
			observations.detach();
		}
		catch (NullPointerException e) {
			log.log(Level.WARNING, e, e::getMessage);
		}

		try {
			values.detach();
		}
		catch (NullPointerException e) {
			log.log(Level.WARNING, e, e::getMessage);
		}

		try {
			items.detach();
		}
		catch (NullPointerException e) {
			log.log(Level.WARNING, e, e::getMessage);
		}


		synchronized (listeners) {
			// Iterates over a copy because MetFileListener.detach calls removeListener, which
			// changes this list.
			for (MetFileListener observer : new ArrayList<>(listeners)) {
				observer.detach();
			}
			listeners.clear();
		}

		synchronized (entries) {
			for (Releasable entry : new ArrayList<>(entries)) {
				entry.detach();
			}
			entries.clear();
		}
	}//end dispose

	/**
	 * Free the loaded model.
	 */
	public void closeModel(boolean doFileRemove) {
		// Unlike release, this closes whatever the usage count. It saves only when doFileRemove is
		// true, and it rebuilds no entries.
		lock.lock();
		try {
			notifyReleasing();
			if (doFileRemove) removeFromProjectDir();

			if (modelHandler != null) {
				modelHandler.detach();
				modelHandler = null;
			}
			if (model != null) {
				model.releaseReferences();
				model = null;
			}

			// Outstanding uses are forgotten; their later releases go below 0 and are reset there.
			usageCount.set(0);
			notifyReleased();
		}
		finally {
			lock.unlock();
		}
	}//end closeModel

	private MeteorologicModel loadModel(String projectDirectory) {
		lock.lock();
		try {
			String baseDirectory;
			// A null or empty directory falls back to the current project directory.
			if ((projectDirectory != null) &&
					(projectDirectory.length() > 0)) {
				baseDirectory = projectDirectory;
			}
			else {
				baseDirectory =
						DataStore
								.getProject()
								.projectDirectory();
			}
			String fullName =
					StringUtil.joinPath(baseDirectory, fileName);
			model = MeteorologicModel.load(getName(),
					fullName,
					DataStore.getProject(),
					false,
					true);
			// Snow state is reset and basins copied only when a snow method is set.
			if (model != null && model.getSnowMethod() != SnowMethod.NONE) {
				model.resetSnow();
				model.copyBasinsForSpecs();
			}
			modelHandler = new TimeListener(this, model);
			if (lastModifiedTime == null) {
				lastModifiedTime = model.getLastModifiedTime();
			}

			// Entries collected at the last release are detached now that the model is loaded; the
			// next full release rebuilds them.
			flushEntries();
			notifyLoaded();

			return model;
		}
		finally {
			lock.unlock();
		}
	}//end loadModel

	/**
	 * Creates one observer per external record the model's summary names, so those records stay
	 * watched while the model is unloaded. Records that cannot be found are skipped.
	 */
	private void loadEntries(MeteorologicModel model) {
		DataChangeSet changes = model.collectSummary();
		if (changes.size() < 1) return;
		Iterator iterator = changes.iterator();
		ValueEntry entry;
		DataChange changeInfo;
		DataRecord record;
		// source type codes: 0 gage data, 1 paired data, 2 grid data
		synchronized (entries) {
			while (iterator.hasNext()) {
				record = null;
				entry = null;
				changeInfo = (DataChange) iterator.next();

				if (changeInfo.getSource().getType() == 0) {
					SeriesRecord series = changeInfo.getSeriesRecord();
					if (series == null) continue;
					SeriesEntry seriesEntry = new SeriesEntry(this, series);
					entries.add(seriesEntry);
				}
				else if (changeInfo.getSource().getType() == 1) {
					record = DataStore.getDataSource().findRecord(
							changeInfo.getName(), (DataType) changeInfo.getSource()
					);
					if (record == null) continue;
					if (record instanceof AnnualPattern) {
						entry = new ValueEntry(this, (AnnualPattern) record);
					}
					else if (record instanceof UnitHydrographTable) {
						entry = new ValueEntry(this, (UnitHydrographTable) record);
					}
					else if (record instanceof RatingTable) {
						entry = new ValueEntry(this, (RatingTable) record);
					}

					// Paired records of any other kind get no entry.
					if (entry != null) entries.add(entry);
				}
				else if (changeInfo.getSource().getType() == 2) {
					DataReference reference = changeInfo
							.getGridReference();
					if (reference == null) continue;
					ItemEntry item = new ItemEntry(this, reference);
					entries.add(item);
				}
			}//end loop over changes
		}
	}//end loadEntries

	private void flushEntries() {
		synchronized (entries) {
			for (Releasable entry : entries) {
				entry.detach();
			}//end loop to detach observers
			entries.clear();
		}
	}//end flushEntries

	/**
	 * Listeners are called outside the monitor, so a callback may add or remove listeners.
	 */
	private void notifyLoaded() {
		List<MetFileListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}

		for (MetFileListener observer : copy) {
			observer.onModelLoaded(model);
		}//end notify loop
	}//end notifyLoaded

	private void notifyReleasing() {
		List<MetFileListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}

		for (MetFileListener observer : copy) {
			observer.onModelReleasing();
		}//end notify loop
	}//end notifyReleasing

	private void notifyReleased() {
		List<MetFileListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}

		for (MetFileListener observer : copy) {
			observer.onModelReleased();
		}//end notify loop
	}//end notifyReleased

	private void notifyTimeChanged(ZonedDateTime newValue) {
		List<MetFileListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}

		for (MetFileListener observer : copy) {
			observer.onTimeChanged(newValue);
		}//end notify loop
	}//end notifyTimeChanged

	//------------------------------------------------------------ Data Members

	/**
	 * The name of the file.
	 */
	private String name;

	/**
	 * The descriptive string naming the file.
	 */
	private String description;

	/**
	 * Last modified time.
	 */
	private ZonedDateTime lastModifiedTime;

	/**
	 * Load count.
	 */
	private final AtomicInteger usageCount;

	/**
	 * Filename.
	 */
	private String fileName;

	/**
	 * The meteorological model.
	 */
	private MeteorologicModel model;

	/**
	 * Time change listener
	 */
	private TimeListener modelHandler;

	/**
	 * Series listener
	 */
	private final SeriesListener observations;

	/**
	 * Items listener
	 */
	private final MetGridListener items;

	/**
	 * Values listener
	 */
	private final ValueListener values;

	/**
	 * Load lock
	 */
	private final ReentrantLock lock;

	/**
	 * Subsidiary lock
	 */
	private final ReentrantLock nameLock;

	/**
	 * Listeners
	 */
	private final List<MetFileListener> listeners;

	/**
	 * Entries
	 */
	private final List<Releasable> entries;

	//------------------------------------------------------------ Comparable

	/**
	 * Applies #compareWith(MetFile) method after cast
	 * to compare with the argument.
	 *
	 * @param o Object to compare
	 * @return Result of comparison
	 */
	@Override
	public int compareTo(Object o) {
		// A non-MetFile argument throws ClassCastException.
		return compareWith((MetFile) o);
	}//end compareTo

}//end MetFile
