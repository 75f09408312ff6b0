/*
 * Represents one precipitation gage in a gage group. It keeps a gage index and a total
 * precipitation parameter, links to a series record through a DataLink, and reads that record's
 * values into a cache. The cache holds either the start/end window set on the gage or a row window
 * from loadWindow. The run interval and simulation start come from the group's compute run, and
 * errors are posted to the group. Each change to the parameters or the record touches the element
 * and is announced to the registered listeners that are GageListeners.
 */
package hms.model.data;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.ParameterKind;
import hms.geo.Angle;
import hms.model.ElementListener;
import hms.model.ModelElement;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataType;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ElementType;
import hms.util.HecArrayUtils;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ordering for Comparable is by name, through compareTo and compareByName.
 */
public class PrecipGage extends ModelElement implements Comparable
{
   protected boolean active;

   private PrecipGageGroup context;

   /**
    * Record the gage reads; replaced through setDataset, which also rebuilds dataLink to match.
    */
   SeriesRecord dataset;

   private LocalDateTime startTime;

   private LocalDateTime endTime;

   private ParameterValue gageIndex;

   private ParameterValue totalPrecip;

   /**
    * Values read by loadValues or loadWindow, or null when nothing is cached; cachedCount says how
    * many are valid.
    */
   protected double[] cachedValues;

   /**
    * Run interval of the last loadValues read, used to tell when that cache has gone stale.
    */
   protected int cachedInterval;

   protected int cachedCount;

   /**
    * Start of a window from loadWindow; null marks a cache filled by loadValues, so each loader
    * reuses only its own kind of cache.
    */
   LocalDateTime cachedStartTime;

   /**
    * Unit system of the cached values: 0 before any read, set to 2 by each read, and switched
    * between 1 and 2 by setNumber.
    */
   protected int unitSystem;

   private DataLink dataLink;

   /** How the meteorologic model takes the gage: as recording over time, or as a storm total. */
   private PrecipGageType gageType = PrecipGageType.RECORDING;

   /**
    * Creates an inactive gage with no record, link or cache; both parameters are built with
    * this.number, the same kind of value setNumber later hands to their setUnitSystem.
    */
   public PrecipGage(String label, int units, PrecipGageGroup series, double latitude, double longitude, double latitudeShift,
         double longitudeShift)
   {
      super(label, units, latitude, longitude, latitudeShift, longitudeShift);
      this.context = series;
      dataset = null;
      gageIndex = new ParameterValue(ParameterKind.GAGE_INDEX, this.number);
      totalPrecip = new ParameterValue(ParameterKind.TOTAL_PRECIPITATION, this.number);
      active = false;
      cachedValues = null;
      cachedCount = 0;
      unitSystem = 0;
      dataLink = null;

      cachedStartTime = null;
      startTime = null;
      endTime = null;
   }

   /**
    * Copies a gage into another group: parameters, type and active flag are copied, the record is
    * shared, and the cache starts empty.
    */
   public PrecipGage(PrecipGage source, PrecipGageGroup series)
   {
      super(source);

      context = series;

      dataLink = null;
      // Notifies listeners and, for a non-null record, opens a separate DataLink for this copy.
      setDataset(source.dataset);

      gageIndex = new ParameterValue(source.gageIndex);
      totalPrecip = new ParameterValue(source.totalPrecip);
      gageType = source.gageType;
      active = source.active;

      cachedValues = null;
      cachedCount = 0;
      cachedStartTime = null;
      startTime = null;
      endTime = null;
      unitSystem = 0;

      setNotifyEnabled(true);
   }

   @Override
   public void dispose()
   {
      // Nulling the link after closing it lets dispose run more than once without closing twice.
      if (dataLink != null)
      {
         dataLink.close();
         dataLink = null;
      }
   }

   /**
    * Returns the gage's own record, else the link's record. When both are null the link call
    * throws; with createIfMissing true the record is then looked up in the data store by the
    * gage's name as a precipitation gage, otherwise null is returned.
    */
   private SeriesRecord resolveDataset(boolean createIfMissing)
   {
      SeriesRecord data = dataset;

      try
      {
         if (data == null)
         {
            data = dataLink.getRecord();
         }
      }
      catch (NullPointerException e)
      {
         if (createIfMissing)
         {
            data = DataStore.getRecords().find(getName(), GageType.PRECIP_GAGE);
         }
      }

      return data;
   }

   /**
    * Notify listeners that the gage index changed.
    */
   private void notifyIndexChanged()
   {
      touch();

      List listeners;

      // Listeners are copied under their lock so the callbacks run unlocked; entries that are not
      // GageListeners fail the cast and are skipped.
      synchronized (this.listeners)
      {
         listeners = new ArrayList(this.listeners);
      }

      // Listeners share one copy of the index per notice, never the live parameter.
      ParameterValue index = new ParameterValue(gageIndex);

      Iterator it = listeners.iterator();
      while (it.hasNext())
      {
         try
         {
            GageListener listener = (GageListener) ((ElementListener) it.next());

            listener.gageIndexChanged(index);
         }
         catch (ClassCastException e)
         {
            // not a gage listener
         }
      }
   }

   /**
    * Notify listeners that the total precipitation changed.
    */
   private void notifyPrecipChanged()
   {
      touch();

      List listeners;

      synchronized (this.listeners)
      {
         listeners = new ArrayList(this.listeners);
      }

      // One copy of the total is shared by all listeners, as for the index.
      ParameterValue precip = new ParameterValue(totalPrecip);

      Iterator it = listeners.iterator();
      while (it.hasNext())
      {
         try
         {
            GageListener listener = (GageListener) ((ElementListener) it.next());

            listener.totalPrecipChanged(precip);
         }
         catch (ClassCastException e)
         {
            // not a gage listener
         }
      }
   }

   private void notifyDatasetSet()
   {
      touch();

      List listeners;

      synchronized (this.listeners)
      {
         listeners = new ArrayList(this.listeners);
      }

      Iterator it = listeners.iterator();
      while (it.hasNext())
      {
         try
         {
            GageListener listener = (GageListener) ((ElementListener) it.next());

            listener.datasetAdded(dataset);
         }
         catch (ClassCastException e)
         {
            // not a gage listener
         }
      }
   }

   /**
    * setDataset calls this before the field changes, so listeners receive the record being
    * dropped, which is null when none was set.
    */
   private void notifyDatasetCleared()
   {
      touch();

      List listeners;

      synchronized (this.listeners)
      {
         listeners = new ArrayList(this.listeners);
      }

      Iterator it = listeners.iterator();
      while (it.hasNext())
      {
         try
         {
            GageListener listener = (GageListener) ((ElementListener) it.next());

            listener.datasetRemoved(dataset);
         }
         catch (ClassCastException e)
         {
            // not a gage listener
         }
      }
   }

   /**
    * Empties the cache first, then tells each GageListener that the data was cleared.
    */
   final void clearAndNotify()
   {
      touch();
      clearCache();
      List listeners;

      synchronized (this.listeners)
      {
         listeners = new ArrayList(this.listeners);
      }

      Iterator it = listeners.iterator();
      while (it.hasNext())
      {
         try
         {
            GageListener listener = (GageListener) ((ElementListener) it.next());

            listener.dataCleared();

         }
         catch (ClassCastException e)
         {
            // not a gage listener
         }
      }
   }

   /**
    * Announces removal of the old record, then, for a non-null record, replaces the link with one
    * on the new record and announces it. A null record only closes the link. Passing the same
    * record again still closes and reopens its link.
    */
   public synchronized void setDataset(SeriesRecord newDataset)
   {
      notifyDatasetCleared();

      dataset = newDataset;

      if (dataset != null)
      {
         if (dataLink != null)
         {
            dataLink.close();
            dataLink = null;
         }

         dataLink = new DataLink(this, dataset, this);

         notifyDatasetSet();
      }
      else if (dataLink != null)
      {
         dataLink.close();
         dataLink = null;
      }
   }

   /**
    * Drops the cached values only when the start really changes, so repeated calls with the same
    * time keep the cache. With no earlier start the new value is stored and the cache dropped at
    * once.
    */
   public synchronized void setStartTime(LocalDateTime newStart)
   {
      if (startTime != null)
      {
         if (!startTime.isEqual(newStart))
         {
            startTime = newStart;
            cachedValues = null;
         }
      }
      else
      {
         startTime = newStart;
         cachedValues = null;
      }
   }

   /**
    * Same rule as setStartTime, applied to the end of the read window.
    */
   public synchronized void setEndTime(LocalDateTime newEnd)
   {
      if (endTime != null)
      {
         if (!endTime.isEqual(newEnd))
         {
            endTime = newEnd;
            cachedValues = null;
         }
      }
      else
      {
         endTime = newEnd;
         cachedValues = null;
      }
   }

   /**
    * Returns the status from setValue, or 0 when the value is unchanged; listeners are told of any
    * different value, whatever status setValue returns.
    */
   public synchronized int setGageIndex(HecDouble newGageIndex)
   {
      int statusCode = 0;

      if (gageIndex.getValue().equals(newGageIndex) == false)
      {
         statusCode = gageIndex.setValue(newGageIndex);
         notifyIndexChanged();
      }

      return statusCode;
   }

   public synchronized int setGageIndexText(String gageIndex)
   {
      int statusCode = 0;

      // The comparison ignores case, so text that already matches the current form changes nothing
      // and sends no notice.
      if (this.gageIndex.toString().compareToIgnoreCase(gageIndex) != 0)
      {
         // New text is parsed in the data store's unit system, not in this gage's.
         int systemType = DataStore.getProperties().getUnitSystem();

         statusCode = this.gageIndex.setValue(gageIndex, systemType);
         notifyIndexChanged();
      }

      return statusCode;
   }

   /**
    * Returns 0 when the total is unchanged; otherwise setValue's status, after notifying
    * listeners.
    */
   public synchronized int setTotalPrecip(HecDouble newPrecip)
   {
      int statusCode = 0;

      if (totalPrecip.getValue().equals(newPrecip) == false)
      {
         statusCode = totalPrecip.setValue(newPrecip);
         notifyPrecipChanged();
      }

      return statusCode;
   }

   public synchronized int setTotalPrecipText(String text)
   {
      int statusCode = 0;

      // Same case-insensitive check as setGageIndexText, for the total.
      if (totalPrecip.toString().compareToIgnoreCase(text) != 0)
      {
         int systemId = DataStore.getProperties().getUnitSystem();

         statusCode = totalPrecip.setValue(text, systemId);
         notifyPrecipChanged();
      }

      return statusCode;
   }

   /**
    * Here the number is handed to both parameters as their unit system. When values are cached in
    * a known system, they are converted in place between systems 1 and 2. For example, with values
    * cached in system 1, setNumber(2) converts them with codes 201 to 101 and records system 2.
    * Any other pair, or an empty cache, leaves the values and unitSystem unchanged.
    */
   @Override
   public synchronized void setNumber(int number)
   {
      gageIndex.setUnitSystem(number);
      totalPrecip.setUnitSystem(number);

      if ((cachedCount > 0) && (unitSystem != number) && (unitSystem != 0))
      {
         if ((unitSystem == 1) && (number == 2))
         {
            if (cachedValues != null)
            {
               HecDataConversion.convertDoubleUnits(cachedValues, cachedCount, 201, 101);
            }

            unitSystem = 2;
         }
         else if ((unitSystem == 2) && (number == 1))
         {
            if (cachedValues != null)
            {
               HecDataConversion.convertDoubleUnits(cachedValues, cachedCount, 101, 201);
            }

            unitSystem = 1;
         }
      }
   }

   /**
    * Errors go through the group, so a gage must have a group before it can report anything.
    */
   protected void postError(int errorCode, Object[] params, ErrorLevel errorLevel, ErrorDestination destination)
   {
      PrecipGageGroup ss = getContext();
      ss.postMessage(errorCode, params, errorLevel, destination);
   }

   protected PrecipGageGroup getContext()
   {
      return context;
   }

   /**
    * Interval and simulation start for every read come from the group's compute run.
    */
   protected AbstractComputeRun getProjectSettings()
   {
      return getContext().getComputeRun();
   }

   public synchronized SeriesRecord getDataset()
   {
      return dataset;
   }

   public PrecipGageType getGageType()
   {
      return gageType;
   }

   /**
    * @param type how the meteorologic model takes the gage: recording, or a total storm gage
    *             whose total precipitation the model gives
    */
   public void setGageType(PrecipGageType type)
   {
      gageType = type;
   }

   /**
    * @return the kind of data behind the gage: precipitation for the gages that the gage manager
    *         holds, unknown for the subbasins and series of the group, which it does not
    */
   public DataType getType()
   {
      // Each of the three gage types maps to precipitation; any other value, including null, gives
      // UNKNOWN.
      PrecipGageType type = getGageType();
      if (type == PrecipGageType.RECORDING || type == PrecipGageType.NON_RECORDING || type == PrecipGageType.TOTAL_STORM)
      {
         return DataType.PRECIPITATION;
      }
      return DataType.UNKNOWN;
   }

   /** @return the gage's name, which identifies it in its group */
   public String getId()
   {
      return getName();
   }

   /** @param id the gage's new name, as the gage it reads is renamed */
   public void setId(String id)
   {
      setName(id);
   }

   /**
    * Turns the gage's change notices off while its block is read, and on again once it is read.
    *
    * @param enabled true to send change notices
    */
   public void setEnabled(boolean enabled)
   {
      setNotifyEnabled(enabled);
   }

   /**
    * @return the latest change to the gage: to its parameters or to the record it reads
    */
   public synchronized ZonedDateTime getEndDateTime()
   {
      // Takes the later of this gage's and its record's last-modified times. If the gage has none
      // the record's is used, and the result is null when neither has one.
      ZonedDateTime latest = getLastModified();
      ZonedDateTime dataTime = dataset == null ? null : dataset.getLastModified();
      if (latest == null || (dataTime != null && latest.isBefore(dataTime)))
      {
         latest = dataTime;
      }
      return latest;
   }

   @Override
   public ElementType getCategory()
   {
      return ElementType.GAGE;
   }

   public synchronized ParameterValue getTotalPrecip()
   {
      return new ParameterValue(totalPrecip);
   }

   public synchronized ParameterValue getGageIndex()
   {
      return new ParameterValue(gageIndex);
   }

   /**
    * A linked record's location overrides the gage's own coordinates; the three getters below
    * follow the same rule.
    */
   @Override
   public synchronized Angle getLatitude()
   {
      if (dataset != null)
      {
         return dataset.getLatitude();
      }

      return latitude;
   }

   @Override
   public synchronized Angle getLongitude()
   {
      if (dataset != null)
      {
         return dataset.getLongitude();
      }

      return longitude;
   }

   public synchronized double getLatitudeValue()
   {
      if (dataset != null)
      {
         return dataset.getLatitude().getDegrees();
      }

      return latitude.getDegrees();
   }

   public synchronized double getLongitudeValue()
   {
      if (dataset != null)
      {
         return dataset.getLongitude().getDegrees();
      }

      return longitude.getDegrees();
   }

   /**
    * Touches the element only when the flag actually changes.
    */
   public void setActive(boolean newActive)
   {
      if (active == newActive)
      {
         return;
      }

      active = newActive;
      touch();
   }

   /**
    * Posts each problem to the group and returns the number of errors. Warnings, such as a total
    * below 5.0, are posted but not counted. A record that fails its own validation adds its whole
    * error count, not just one.
    */
   public synchronized int validate()
   {
      int errorCount = 0;
      Object[] params = new Object[1];
      params[0] = getName();

      if (gageIndex.isDefined() && (gageIndex.getErrorCode() != 0))
      {
         postError(10300, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++errorCount;
      }

      if (totalPrecip.isDefined())
      {
         if (totalPrecip.getErrorCode() != 0)
         {
            postError(10301, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
         }
         else if (totalPrecip.getDoubleValue().value() < 5.0)
         {
            postError(10313, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
         }
      }

      // Coordinates are range-checked only when valid: latitude within -90..90 and longitude
      // within -180..180, bounds included.
      if (latitude.isValid())
      {
         if ((latitude.getValue() < -90.0) || (latitude.getValue() > 90.0))
         {
            postError(10302, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
         }
      }

      if (longitude.isValid())
      {
         if ((longitude.getValue() < -180.0) || (longitude.getValue() > 180.0))
         {
            postError(10303, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
         }
      }

      // Only recording and non-recording gages need a record; a total storm gage passes without
      // one.
      if (getGageType().equals(PrecipGageType.RECORDING) || getGageType().equals(PrecipGageType.NON_RECORDING))
      {
         // true lets a gage with neither a record nor a link find a record in the data store by
         // name.
         SeriesRecord data = resolveDataset(true);

         if (data == null)
         {
            postError(10310, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount += 1;
         }
         else
         {
            int dssErrorCount = data.validate();

            if (dssErrorCount > 0)
            {
               postError(10311, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               errorCount += dssErrorCount;
            }
         }
      }

      return errorCount;
   }

   /**
    * Reads the series for the current start and end times at the run's interval and caches it. The
    * cache is reused only when it holds no window from loadWindow, the run interval is unchanged
    * and this gage was last modified at or before the simulation start. Returns null when there is
    * no dataset or nothing was read.
    */
   private synchronized double[] loadValues(boolean allowMissing)
   {
      if (dataset == null)
      {
         Object[] params = new Object[1];
         params[0] = getName();

         postError(10304, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

         return null;
      }

      AbstractComputeRun simSettings = getProjectSettings();

      // Example: if the last read used interval 15 and the run interval is still 15, a gage last
      // modified at or before the simulation start gets the cache back; an edit after the start,
      // or a changed interval, forces a new read.
      if ((cachedValues != null) && (cachedStartTime == null) && (simSettings.getInterval() == cachedInterval))
      {
         ZonedDateTime startTime = simSettings.getSimStart();

         if (startTime != null)
         {
            if (this.getLastModified().isBefore(startTime) || this.getLastModified().isEqual(startTime))
            {
               return cachedValues;
            }
         }
      }

      // Clearing cachedStartTime marks the new cache as a start/end read rather than a window.
      cachedValues = null;
      cachedStartTime = null;

      doubleArrayContainer container = new doubleArrayContainer();

      // Reads between startTime and endTime at the run interval; success is judged by the returned
      // count, not by the array.
      int count = dataset.getSource().read(startTime, endTime, simSettings.getInterval(), 2, 2, container);

      // The interval is recorded even when nothing is read, but the cache stays null, so it is
      // never reused.
      cachedInterval = simSettings.getInterval();

      if (count == 0)
      {
         Object[] params = new Object[1];
         params[0] = getName();

         postError(10308, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

         return null;
      }

      // The cache gets its own copy of the first count values from the container.
      cachedCount = count;
      cachedValues = new double[cachedCount];
      System.arraycopy(container.array, 0, cachedValues, 0, cachedCount);

      // Missing values are only counted and warned about when allowMissing is true; with false
      // they pass through and sumValues rejects them.
      if (allowMissing)
      {
         int missingCount = 0;

         for (int i = 0; i < cachedCount; ++i)
         {
            // This marker stands for a missing value throughout the class.
            if (cachedValues[i] == -3.4028234663852886E38)
            {
               ++missingCount;
            }
         }

         if (missingCount > 0)
         {
            Object[] params = new Object[2];
            params[0] = getName();
            params[1] = Integer.toString(missingCount);

            postError(10312, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
         }
      }

      unitSystem = 2;

      // Callers receive the container's array, not the cached copy.
      return container.array;
   }

   /**
    * Returns null or an empty array unchanged; otherwise converts values from system 1 with codes
    * 201 to 101 before returning them.
    */
   public synchronized double[] getValues(boolean allowMissing)
   {
      double values[] = loadValues(allowMissing);

      if ((values == null) || (values.length <= 0))
      {
         return values;
      }

      int rowCount = values.length;

      if (unitSystem == 1)
      {
         HecDataConversion.convertDoubleUnits(values, rowCount, 201, 101);
         unitSystem = 2;
      }

      return values;
   }

   /**
    * Indexes outside 0..cachedCount-1, or an empty cache, give the missing marker instead of
    * throwing.
    */
   protected synchronized double getCachedValue(int index)
   {
      if ((cachedValues == null) || (index >= cachedCount) || (index < 0))
      {
         return -3.4028234663852886E38;
      }

      return cachedValues[index];
   }

   /**
    * Uses a one-element array because convertDoubleUnits works on arrays; a missing value is
    * returned without conversion.
    */
   public synchronized double getConvertedValue(int index)
   {
      double transResult[] = new double[1];

      transResult[0] = getCachedValue(index);

      if (transResult[0] == -3.4028234663852886E38)
      {
         return -3.4028234663852886E38;
      }

      if (unitSystem == 1)
      {
         HecDataConversion.convertDoubleUnits(transResult, 1, 201, 101);
      }

      return transResult[0];
   }

   /**
    * Fills the cache with rowCount values from startDate and returns 0, or -1 when the gage has no
    * record. An earlier window with the same count and start is reused without a read.
    */
   public int loadWindow(int rowCount, LocalDateTime startDate)
   {
      if (((cachedValues != null) && (cachedStartTime != null)) && (cachedCount == rowCount)
            && (cachedStartTime.isEqual(startDate)))
      {
         return 0;
      }

      if (dataset == null)
      {
         Object[] params = new Object[1];
         params[0] = getName();

         postError(10304, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

         return -1;
      }

      // Clearing resets cachedCount, which is then set to the new row count.
      clearCache();

      cachedCount = rowCount;
      cachedValues = new double[cachedCount];
      cachedStartTime = startDate;

      /*
       * Read from one interval before the start; the first value read is skipped below.
       */

      AbstractComputeRun simSettings = getProjectSettings();

      int interval = simSettings.getInterval();

      // Example: interval 60, rowCount 24, start 01:00 reads from 00:00 to 00:00 plus 1440
      // minutes; the copy below skips index 0, the 00:00 value, so row 0 is 01:00.
      LocalDateTime actualStart = startDate.minusMinutes(interval);
      LocalDateTime actualEnd = actualStart.plusMinutes(interval * cachedCount);

      // A run interval finer than the record's only warns, naming both intervals as E parts; the
      // read goes ahead anyway.
      if (interval < dataset.getInterval())
      {
         Object[] params = new Object[3];
         params[0] = getName();
         params[1] = HecTimeSeriesBase.getEPartFromInterval(dataset.getInterval());
         params[2] = HecTimeSeriesBase.getEPartFromInterval(interval);

         postError(10309, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }

      doubleArrayContainer container = new doubleArrayContainer();

      dataset.getSource().read(actualStart, actualEnd, interval, 2, 2, container);

      unitSystem = 2;

      // The read must yield at least rowCount + 1 values for this copy to succeed.
      System.arraycopy(container.array, 1, cachedValues, 0, cachedCount);

      // An all-missing window is only a warning here, and the method still returns 0, while
      // loadValues treats an empty read as an error.
      if (HecArrayUtils.countMissing(cachedValues) == cachedCount)
      {
         Object[] params = new Object[1];
         params[0] = dataset.getName();

         postError(10308, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }

      return 0;
   }

   /**
    * Sums values from index 1 on, so the first value is never added, and treats negatives as
    * missing. Example: [9, 0.2, -1, 0.3] sums to 0.5 with allowMissing true, and gives the missing
    * marker with false.
    */
   private synchronized double sumValues(boolean allowMissing)
   {
      double total = 0.0;
      double values[] = null;

      values = loadValues(allowMissing);

      if ((values == null) || (values.length == 0))
      {
         return -3.4028234663852886E38;
      }

      for (int i = 1; i < values.length; ++i)
      {
         if ((values[i] == -3.4028234663852886E38) || (values[i] < 0))
         {
            if (allowMissing == false)
            {
               return -3.4028234663852886E38;
            }
         }
         else
         {
            total += values[i];
         }
      }

      return total;
   }

   /**
    * Converts the sum from system 1 only, using codes 201 to 101; a missing sum comes back
    * unchanged.
    */
   public synchronized double getConvertedSum(boolean allowMissing)
   {
      double total[] =
      {
            sumValues(allowMissing)
      };

      if (total[0] == -3.4028234663852886E38)
      {
         return -3.4028234663852886E38;
      }

      if (unitSystem == 1)
      {
         HecDataConversion.convertDoubleUnits(total, 1, 201, 101);
      }

      return total[0];
   }

   /**
    * A defined total precipitation parameter wins over the record; the series is summed only when
    * it is undefined.
    */
   public synchronized double getTotal(boolean allowMissing)
   {
      double temp;

      if (totalPrecip.isDefined() == false)
      {
         temp = getConvertedSum(allowMissing);
      }
      else
      {
         temp = totalPrecip.getDoubleValue().value();
      }

      return temp;
   }

   /**
    * A recording gage with a record takes its source from the record's flags. Otherwise a defined
    * total gives TOTAL_SPECIFIED and anything else NOT_SPECIFIED, so a non-recording gage's record
    * is not consulted here.
    */
   public RainfallSource getRainfallSource()
   {
      if (getGageType().equals(PrecipGageType.RECORDING) && (dataset != null))
      {
         return RainfallSource.find(dataset.getFlags());
      }

      if (totalPrecip.isDefined())
      {
         return RainfallSource.TOTAL_SPECIFIED;
      }

      return RainfallSource.NOT_SPECIFIED;
   }

   /**
    * Orders by the DataPaths name comparator rather than plain string order.
    */
   public int compareByName(PrecipGage other)
   {
      int comparison;
      String name = getName();
      String otherName = other.getName();

      comparison = DataPaths.getNameComparator().compare(name, otherName);

      return comparison;
   }

   /**
    * Writes a block headed by the gage's name and closed by "End:"; the type, index and total
    * lines appear only when the type matches or the parameter is defined.
    */
   @Override
   public synchronized void print(PrintWriter writer)
   {
      writer.println("Gage: " + getName());

      if (getGageType().equals(PrecipGageType.RECORDING))
      {
         writer.println("     Type: Recording");
      }
      else if (getGageType().equals(PrecipGageType.TOTAL_STORM))
      {
         writer.println("     Type: Total Storm");
      }
      else if (getGageType().equals(PrecipGageType.NON_RECORDING))
      {
         writer.println("     Type: Non Recording");
      }

      if (gageIndex.isDefined())
      {
         writer.println("     Gage Index: " + gageIndex.format(2));
      }

      if (totalPrecip.isDefined())
      {
         writer.println("     Total Precipitation: " + totalPrecip.format(2));
      }

      writer.println("End:");
   }

   /**
    * A label or description change drops the cache and touches the element, so the next read goes
    * back to the record.
    */
   public void onLabelChanged(String newLabel)
   {
      clearCache();

      touch();
   }

   public void onDescriptionChanged(String newDescription)
   {
      clearCache();

      touch();
   }

   public void refresh2()
   {
      clearCache();

      touch();
   }

   /**
    * Leaves cachedStartTime and unitSystem unchanged; a null cache is enough to make either loader
    * read again.
    */
   public synchronized void clearCache()
   {
      if (cachedValues != null)
      {
         cachedValues = null;
      }

      cachedCount = 0;
   }

   /**
    * Casts to PrecipGage, so comparing with any other type throws ClassCastException.
    */
   @Override
   public int compareTo(Object otherGage)
   {
      int comparison = compareByName((PrecipGage) otherGage);
      return comparison;
   }

}
