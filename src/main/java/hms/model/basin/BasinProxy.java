/*
 * Stands in for a basin model, caching its name, description, file name and last-modified time so
 * basins can be listed, sorted and reported without loading the model. acquire() raises a use
 * count and loads the model from the project directory on demand. release() lowers the count, and
 * when it reaches zero it notifies listeners, writes the model back, turns the model's data links
 * into entries and drops the model. While a model is loaded, a BasinUpdater feeds its name,
 * description and time changes back into the cached fields. stateLock guards the load state,
 * dataLock guards the name fields, and listeners and entries are each guarded by their own
 * monitor.
 */
package hms.model.basin;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.AnnualPattern;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;
import hms.model.data.UnitHydrographTable;
import hms.model.data.RatingTable;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;
import hms.util.DateFields;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasinProxy implements Comparable {

   /**
    * Package-visible so that BasinUpdater logs its caught exceptions through the same logger.
    */
   static final Logger logger = Logger.getLogger(BasinProxy.class.getName());
   /**
    * Counts the acquire calls that have not yet been released; when release brings the count to
    * zero, the model is unloaded.
    */
   private final AtomicInteger useCount;
   private final List<BasinEventListener> listeners;

   /**
    * Filled by buildItems when the model is dropped. Emptied again by the next load and by
    * dispose.
    */
   private List<BasinEntry> entries;
   private GageRenameWatcher gageWatcher;
   private PairedDataRenameWatcher pairedDataWatcher;
   private GridRenameWatcher gridWatcher;

   private String name;
   private String description;
   private String fileName;

   /**
    * Holds the latest of the basin, component and dependent modification times;
    * setLastModifiedTime only moves it forward.
    */
   private ZonedDateTime lastModifiedTime;

   // internal references to the real/loaded basin model
   private BasinModel source;
   /**
    * Created alongside each loaded model and released, then set to null, when that model is
    * dropped.
    */
   private BasinUpdater updater;

   // locks to control access to load state, and attributes
   private ReentrantLock stateLock;
   private ReentrantLock dataLock;


   /**
    * Wraps an already loaded model, so the count starts at 1 and the creator holds one use that it
    * must release.
    */
   public BasinProxy(BasinModel src) {
      source = src;

      // watch for any changes to the source basins
      updater = new BasinUpdater(this, source);

      useCount = new AtomicInteger(1);
      stateLock = new ReentrantLock();
      dataLock = new ReentrantLock();
      listeners = new ArrayList<>(20);
      entries = new ArrayList<>(20);

      name = src.name();
      description = src.description();
      fileName = src.getFileName();

      // the true last modification time is the latest date from any component
      lastModifiedTime = src.getLastModifiedTime();
      ZonedDateTime componentTime = src.getLastComponentModifiedTime();
      // Keeps the latest of the three times; for example, a basin time of 09:00 and a component
      // time of 10:30 give 10:30.
      if (componentTime.isAfter(lastModifiedTime)) {
         lastModifiedTime = componentTime;
      }
      ZonedDateTime dependentTime = src.getLastDependentModifiedTime();
      if (dependentTime.isAfter(lastModifiedTime)) {
         lastModifiedTime = dependentTime;
      }

      // build the reference entries
      gageWatcher = new GageRenameWatcher(this, DataStore.getReferenceManager());
      pairedDataWatcher = new PairedDataRenameWatcher(this, DataStore.getDataManager());
      gridWatcher = new GridRenameWatcher(this, DataStore.getOutflowManager());
   }

   /**
    * Builds an unloaded proxy from stored attributes: the count is 0 and there is no model, so the
    * first acquire reads basinFile. The date and time strings are combined before parsing.
    */
   public BasinProxy(String basinName, String basinDesc, String projectPath, String basinFile, String lastDate, String lastTime) {
      useCount = new AtomicInteger(0);
      stateLock = new ReentrantLock();
      dataLock = new ReentrantLock();
      listeners = new ArrayList<>(20);
      entries = new ArrayList<>(20);

      updater = null;
      source = null;   // lazy loads

      name = basinName;
      description = basinDesc;
      fileName = basinFile;
      lastModifiedTime = DateTimes.parseZonedDateTime(DateFields.of(lastDate, lastTime).combined());

      // build the reference entries
      gageWatcher = new GageRenameWatcher(this, DataStore.getReferenceManager());
      pairedDataWatcher = new PairedDataRenameWatcher(this, DataStore.getDataManager());
      gridWatcher = new GridRenameWatcher(this, DataStore.getOutflowManager());
   }


   /**
    * Copies only the cached attributes; the new proxy starts unloaded, with no listeners or
    * entries of its own.
    */
   public BasinProxy(BasinProxy src) {

      useCount = new AtomicInteger(0);
      stateLock = new ReentrantLock();
      dataLock = new ReentrantLock();
      listeners = new ArrayList<>(20);
      entries = new ArrayList<>(20);

      // lazy loaded so no references are needed
      updater = null;
      source = null;

      name = src.getName();
      description = src.getDescription();
      fileName = src.getFileName();
      lastModifiedTime = src.getLastModifiedTime();

      // build the reference and control entries
      gageWatcher = new GageRenameWatcher(this, DataStore.getReferenceManager());
      pairedDataWatcher = new PairedDataRenameWatcher(this, DataStore.getDataManager());
      gridWatcher = new GridRenameWatcher(this, DataStore.getOutflowManager());
   }


   private String getName() {
      return name;
   }

   private String getDescription() {
      return description;
   }

   private String getFileName() {
      return fileName;
   }

   private String formatLastModifiedDate() {
      return DateTimes.formatDate(DateTimes.toUtc(lastModifiedTime));
   }

   private String formatLastModifiedTime() {
      return DateTimes.formatTime(DateTimes.toUtc(lastModifiedTime));
   }


   /**
    * Orders basins by name with the DataPaths name comparator, reading each name under its own
    * proxy's dataLock.
    */
   public int compareBasins(BasinProxy basin) {
      Comparator basinComparator = DataPaths.getNameComparator();
      String thisName = this.readName();
      String theirName = basin.readName();
      return basinComparator.compare(thisName, theirName);
   }

   @Override
   public int compareTo(Object basin) {
      // Any argument that is not a BasinProxy throws ClassCastException.
      return compareBasins((BasinProxy) basin);
   }

   @Override
   public boolean equals(Object basin) {
      if (this == basin) {
         return true;
      }

      // Equality means the comparator finds the names equal, not that both proxies share the same
      // model.
      if (basin instanceof BasinProxy d) {
         int compareValue = compareBasins(d);
         return (compareValue == 0);
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Objects.hashCode gives 0 when the name is null.
      return Objects.hashCode(name);
   }


   /**
    * Takes dataLock, the lock setName holds while it changes name and fileName together.
    */
   public String readName() {
      String retVal;

      try {
         dataLock.lock();
         retVal = name;
      } finally {
         dataLock.unlock();
      }

      return retVal;
   }

   public String readDescription() {
      String retVal;

      try {
         dataLock.lock();
         retVal = description;
      } finally {
         dataLock.unlock();
      }

      return retVal;
   }

   public String readFileName() {
      String retVal;

      try {
         dataLock.lock();
         retVal = fileName;
      } finally {
         dataLock.unlock();
      }

      return retVal;
   }

   /**
    * When the model is loaded, the maximum is recomputed from the model on each call and is not
    * cached. When the model is not loaded and the cached time is missing, the acquire/release pair
    * loads the model just long enough to read its times. If that release brings the count back to
    * zero, the model is also written and dropped.
    */
   public ZonedDateTime getLastModifiedTime() {
      // the true last modification time is the latest date from any component

      // if the model is loaded, always get the most current value from it
      if (isLoaded()) {
         BasinModel theSource = acquire();
         ZonedDateTime result = theSource.getLastModifiedTime();
         ZonedDateTime componentTime = theSource.getLastComponentModifiedTime();
         if (componentTime.isAfter(result)) {
            result = componentTime;
         }
         ZonedDateTime basinTime = theSource.getLastDependentModifiedTime();
         if (basinTime.isAfter(result)) {
            result = basinTime;
         }
         release();
         return result;
      } else if (DateTimes.isMissing(lastModifiedTime)) {
         // if we haven't cached the date, do it now
         BasinModel theSource = acquire();
         lastModifiedTime = theSource.getLastModifiedTime();
         ZonedDateTime componentTime = theSource.getLastComponentModifiedTime();
         if (componentTime.isAfter(lastModifiedTime)) {
            lastModifiedTime = componentTime;
         }
         ZonedDateTime basinTime = theSource.getLastDependentModifiedTime();
         if (basinTime.isAfter(lastModifiedTime)) {
            lastModifiedTime = basinTime;
         }
         release();
      }
      return lastModifiedTime;
   }


   /**
    * The notify methods copy this list under the same monitor, so a listener may add or remove
    * listeners during a callback.
    */
   public void addListener(BasinEventListener listener) {
      synchronized (listeners) {
         listeners.add(listener);
      }
   }

   public void removeListener(BasinEventListener listener) {
      synchronized (listeners) {
         listeners.remove(listener);
      }
   }


   /**
    * Reports true only if there is an outstanding acquire and a model is present. A model loaded
    * through getModel alone leaves the count at 0, so this returns false for it.
    */
   public boolean isLoaded() {
      boolean result;

      try {
         stateLock.lock();
         result = ((useCount.get() > 0) && (source != null));
      } finally {
         stateLock.unlock();
      }

      return result;
   }


   /**
    * Each call must be paired with release. Loading runs under stateLock, so concurrent first
    * callers load the file only once.
    */
   public BasinModel acquire() {
      stateLock.lock();
      try {
         useCount.incrementAndGet();
         if (source == null) {
            loadData(null);
         }
         return source;
      } finally {
         stateLock.unlock();
      }
   }


   /**
    * The loaded model, loading it when needed; the use count is not raised, so the caller does
    * not release it.
    */
   public BasinModel getModel() {
      stateLock.lock();
      try {
         return source != null ? source : loadData(null);
      } finally {
         stateLock.unlock();
      }
   }

   /**
    * The loaded model, loading it when needed.
    */
   public BasinModel getBasinModel() {
      return getModel();
   }

   /**
    * The loaded model, loading it when needed.
    */
   public BasinModel getBasin() {
      return getModel();
   }

   /**
    * Loads the model from its file when none is loaded, so that a loaded model keeps the edits
    * not yet saved.
    */
   public BasinModel load() {
      return getModel();
   }

   public int writeToProjectDirectory() {
      String projectPath = DataStore.getProject().projectDirectory();
      return writeTo(projectPath);
   }

   /**
    * Returns the model's write result. Returns 0 when no model is loaded, since there is nothing
    * to write. Returns -1 after reporting error 10141 when the joined path is empty. The file name
    * comes from the model, not from the cached fileName.
    */
   public int writeTo(String path) {
      int retVal;

      try {
         stateLock.lock();
         if (source != null) {
            String filePath = StringUtil.joinPath(path, source.getFileName());
            if (filePath.length() > 0) {
               retVal = source.write(filePath);
            } else {
               ErrorProcessor.notifyError(10141,
                                          new Object[]{source.name()},
                                          ErrorLevel.ERROR,
                                          ErrorDestination.DISPLAYLIST);
               retVal = -1;
            }
         } else {
            retVal = 0;
         }

         return retVal;
      } finally {
         stateLock.unlock();
      }
   }


   /**
    * Uses the private getters without taking dataLock, and prints the modified date and time
    * converted to UTC.
    */
   public void writeReport(PrintWriter out) {

      out.println("Basin: " + getName());
      out.println("     Filename: " + getFileName());
      out.println("     Description: " + getDescription());
      out.println("     Last Modified Date: " + formatLastModifiedDate());
      out.println("     Last Modified Time: " + formatLastModifiedTime());
      out.println("End:");
      out.println();
   }


   /**
    * A null name is ignored. Otherwise fileName is derived from the new name with a ".basin"
    * extension, so the next load reads the file named after the new name.
    */
   protected void setName(String aName) {

      try {
         dataLock.lock();
         if (aName != null) {
            this.name = aName;
            fileName = StringUtil.toFileName(this.name, ".basin");
         }
      } finally {
         dataLock.unlock();
      }
   }

   protected void setDescription(String aDescription) {

      try {
         dataLock.lock();
         if (aDescription != null) {
            this.description = aDescription;
         }
      } finally {
         dataLock.unlock();
      }
   }

   /**
    * Later times replace the cached one and notify listeners; an equal or earlier time is ignored
    * with no event. A null time makes isAfter throw NullPointerException.
    */
   protected void setLastModifiedTime(ZonedDateTime aTime) {
      if (aTime.isAfter(lastModifiedTime)) {
         this.lastModifiedTime = aTime;
         notifyTimeChanged(lastModifiedTime);
      }
   }


   /**
    * At zero, listeners hear basinUnloading before the model is written, and basinReleased only
    * after source is null. A surplus release that drives the count to -1 only resets it to 0 and
    * does not unload again.
    */
   public void release() {
      try {
         stateLock.lock();
         int theCount = useCount.decrementAndGet();
         if (theCount == 0) {
            notifyUnloading();
            writeToProjectDirectory();

            try {
               // updater is null when this proxy has no loaded model, so the NullPointerException
               // is caught and logged rather than stopping the release.
               updater.release();
               updater = null;
            } catch (NullPointerException e) {
               logger.log(Level.WARNING, e, e::getMessage);
            }

            // find the list of item links before we switch the source reference
            if (source != null) buildItems(source);

            try {
               source.releaseReferences();
            } catch (NullPointerException e) {
               logger.log(Level.WARNING, e, e::getMessage);
            } finally {
               source = null;
            }
            notifyReleased();
         }
         if (theCount < 0) {
            useCount.set(0);
         }
      } finally {
         stateLock.unlock();
      }
   }


   /**
    * The model is released first, then the three rename watchers, the listeners and the entries
    * are disposed. Each list is copied before iterating, so an element's dispose can remove itself
    * without breaking the loop.
    */
   public void dispose(boolean saveModel) {
      // release the basin first
      releaseResources(saveModel);

      // destroy the item links
      try {
         gageWatcher.dispose();
      } catch (NullPointerException e) {
         logger.log(Level.WARNING, e, e::getMessage);
      }

      try {
         pairedDataWatcher.dispose();
      } catch (NullPointerException e) {
         logger.log(Level.WARNING, e, e::getMessage);
      }
      try {
         gridWatcher.dispose();
      } catch (NullPointerException e) {
         logger.log(Level.WARNING, e, e::getMessage);
      }


      // destroy any remaining listeners
      synchronized (listeners) {
         List<BasinEventListener> temp = new ArrayList<>(listeners);
         for (BasinEventListener basinEventListener : temp) {
            basinEventListener.dispose();
         }
         listeners.clear();
      }

      // destroy the linked entries
      synchronized (entries) {
         List<BasinEntry> temp = new ArrayList<>(entries);
         for (BasinEntry basinEntry : temp) {
            basinEntry.dispose();
         }
         entries.clear();
      }
   }

   /**
    * Unlike release, ignores the use count and forces it to 0, saves only when saveModel is true
    * and builds no entries. Both notifications are sent even if no model was loaded.
    */
   public void releaseResources(boolean saveModel) {

      try {
         stateLock.lock();
         notifyUnloading();
         if (saveModel) {
            writeToProjectDirectory();
         }

         try {
            Optional.ofNullable(updater)
                    .ifPresent(BasinUpdater::release);
            updater = null;
         } catch (NullPointerException e) {
            logger.log(Level.WARNING, e, e::getMessage);
         }

         try {
            Optional.ofNullable(source)
                    .ifPresent(BasinModel::releaseReferences);
         } catch (NullPointerException e) {
            logger.log(Level.WARNING, e, e::getMessage);
         } finally {
            source = null;
         }

         useCount.set(0);

         notifyReleased();
      } finally {
         stateLock.unlock();
      }
   }


   /**
    * Callers already hold stateLock, and the lock is reentrant. A null or empty path falls back to
    * the project directory, and every call here passes null.
    */
   private BasinModel loadData(String projectPath) {
      try {
         stateLock.lock();
         // load the basin model
         String path;
         if ((projectPath != null) && (projectPath.length() > 0)) {
            path = projectPath;
         } else {
            // if no path was specified, use the project in the data store
            path = DataStore.getProject().projectDirectory();
         }
         String filePath = StringUtil.joinPath(path, fileName);
         source = BasinModel.load(filePath, path,
                                  DataStore.getProjectSettings().getUnitSystem(),
                                  true, false);

         // listen for any changes to the source basins
         updater = new BasinUpdater(this, source);

         // The freshly read model is marked unmodified before its data and gages are linked.
         source.setModified(false);
         source.linkData();
         source.linkGages();

         // A cached time is kept when present; the model's own time fills it only when it is
         // missing.
         if (DateTimes.isMissing(lastModifiedTime)) {
            lastModifiedTime = source.getLastModifiedTime();
         }

         // Entries built at the last release are disposed now that a model is loaded again.
         releaseItems();

         notifyLoaded();

         return source;
      } finally {
         stateLock.unlock();
      }

   }

   /**
    * Turns each data link of the model into an entry, chosen by the link type's kind. Kind 0 uses
    * the link's series record. Kind 1 looks the name up in the data manager, and only annual
    * patterns, unit hydrograph tables and rating tables yield an entry. Kind 2 uses the link's
    * data reference. Links whose record cannot be found are skipped, and an empty link set returns
    * at once.
    */
   private void buildItems(BasinModel basin) {

      DataChangeSet changeEvent = basin.getDataLinks();
      if (changeEvent.size() < 1) return;

      Iterator iterator = changeEvent.iterator();
      synchronized (entries) {
         while (iterator.hasNext()) {
            BasinEntry theEntry = null;
            DataChange update = (DataChange) iterator.next();
            if (update.getType().getKind() == 0) {
               // add an entry for the linked gage data
               SeriesRecord seriesRecord = update.getSeriesRecord();
               if (seriesRecord == null) {
                  continue;
               }
               theEntry = new SeriesEntry(this, seriesRecord);
               entries.add(theEntry);
            } else if (update.getType().getKind() == 1) {
               // add an entry for the linked data
               DataRecord dataReference = DataStore.getDataManager().find(update.getName(), (DataType) update.getType());
               if (dataReference == null) {
                  continue;
               }

               if (dataReference instanceof AnnualPattern) {
                  theEntry = new DataEntry(this, (AnnualPattern) dataReference);
               } else if (dataReference instanceof UnitHydrographTable) {
                  theEntry = new DataEntry(this, (UnitHydrographTable) dataReference);
               } else if (dataReference instanceof RatingTable) {
                  theEntry = new DataEntry(this, (RatingTable) dataReference);
               }
               if (theEntry != null) {
                  entries.add(theEntry);
               }
            } else if (update.getType().getKind() == 2) {
               // add an entry for the linked reference curve
               DataReference dataReference = update.getDataReference();
               if (dataReference == null) {
                  continue;
               }
               theEntry = new ReferenceEntry(this, dataReference);
               entries.add(theEntry);
            }
         }
      }
   }

   // called when BasinModels are opened/loaded
   private void releaseItems() {
      // Iterates over a copy, so an entry's dispose may change the list safely.
      synchronized (entries) {
         for (BasinEntry entry : new ArrayList<>(entries)) {
            entry.dispose();
         }
         entries.clear();
      }
   }


   /**
    * Each notify method snapshots the listeners under their monitor and calls them outside it, so
    * a callback never runs while holding that monitor.
    */
   private void notifyLoaded() {
      List<BasinEventListener> temp;
      synchronized (listeners) {
         temp = new ArrayList<>(listeners);
      }

      for (BasinEventListener basinEventListener : temp) {
         // Runs under stateLock from loadData, so listeners receive the model that was just
         // linked.
         basinEventListener.basinLoaded(source);
      }
   }

   private void notifyUnloading() {
      List<BasinEventListener> temp;
      synchronized (listeners) {
         temp = new ArrayList<>(listeners);
      }

      for (BasinEventListener basinEventListener : temp) {
         basinEventListener.basinUnloading();
      }
   }

   private void notifyReleased() {
      List<BasinEventListener> temp;
      synchronized (listeners) {
         temp = new ArrayList<>(listeners);
      }

      for (BasinEventListener basinEventListener : temp) {
         basinEventListener.basinReleased();
      }
   }

   private void notifyTimeChanged(ZonedDateTime date) {
      List<BasinEventListener> temp;
      synchronized (listeners) {
         temp = new ArrayList<>(listeners);
      }

      for (BasinEventListener basinEventListener : temp) {
         basinEventListener.lastModifiedChanged(date);
      }
   }
}
