/*
 * Supplies shortwave radiation for an element from a named radiation gage in the data store.
 * Setting the gage name, whether by parsing, by a parameter rename or directly, moves a
 * ShortwaveGageListener onto that gage's record and notifies method listeners; the listener marks
 * this method touched when the gage changes. Before each time step the gage is read over the whole
 * run window into a raw radiation series, and the read fails when values are missing. applyProject
 * reads the same window into the shortwave series and aggregates daily maxima, which
 * getShortWaveValue then serves. gageName is read and written under the inherited lock.
 */
package hms.model.met.radiation.shortwave;

import hms.model.data.DataChangeSet;
import hec.heclib.dss.DssDataType;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataUnits;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesType;
import hms.model.data.DataStore;
import hms.model.data.aggregation.DailyAggregator;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.gage.SeriesSource;
import hms.model.met.GageSource;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GageShortwaveMethod
  extends ShortwaveRadiationBase
  implements GageSource
{
  private String gageName;
  /**
   * Watches the current gage's record; null when no name is set or no gage has that name, and
   * replaced whenever the name changes.
   */
  private ShortwaveGageListener gageListener;
  /**
   * Created lazily by getRadiationSeries; holds the gage values read by fillRadiation.
   */
  private ManagedTimeSeries radiationSeries;

  public GageShortwaveMethod(MetRecord record, int interval)
  {
    super(record, interval);
    gageName = "";
    gageListener = null;
  }

  public GageShortwaveMethod(GageShortwaveMethod original, MetRecord record)
  {
    super(original, record);
    gageName = original.gageName;
    gageListener = null;
    // The copy gets its own listener on the same gage rather than sharing the original's, which
    // stays attached to the original.
    if ((gageName != null) && (gageName.length() > 0)) {
      SeriesSource source = findGage(gageName);
      if (source != null) {
        SeriesRecord r = DataStore.getInstance().findRecord(source.getName(), source.getType());
        gageListener = new ShortwaveGageListener(this, r);
      }
    }
  }

  SeriesSource findGage(String name) {
    DataStore store = DataStore.getInstance();
    return store.findSource(name, GageType.RADIATION);
  }

  @Override
  public ShortwaveMethodType getMethodType()
  {
    return ShortwaveMethodType.GAGE_SHORTWAVE;
  }

  @Override
  public void dispose()
  {
    // Detaching makes the listener drop its reference to this method before the base is disposed.
    if (gageListener != null) {
      gageListener.detach();
      gageListener = null;
    }
    super.dispose();
  }

  public Set<Measure> getGageStations()
  {
    return Collections.emptySet();
  }

  @Override
  public int getItemCount()
  {
    // Counts configuration errors: one when no gage name is set, one when no radiation gage has
    // that name, otherwise the gage's own error count; each case also posts a message.
    int count = 0;
    String name = getGageName();
    if ((name == null) || (name.length() == 0)) {
      Object[] arg = { getName3() };

      postMessage(25100, arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      count++;
    } else {
      SeriesSource source = findGage(name);
      if (source == null) {
        Object[] arg = { name };

        postMessage(25101, arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        count++;
      } else {
        int n = source.getErrorCount();
        if (n > 0) {
          Object[] arg = { getName3() };

          postMessage(25102, arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          count += n;
        }
      }
    }
    return count;
  }

  private ManagedTimeSeries getRadiationSeries() {
    if (radiationSeries == null) {
      double initial = DataUnits.randomBetween(150, 250);
      radiationSeries = new ManagedTimeSeries(DssDataType.PER_AVER, 2, new DataUnits("WATT/M2", "LANG/MIN", initial));

      radiationSeries.setSpec(SeriesType.SHORT_WAVE_RADIATION);
    }
    return radiationSeries;
  }

  @Override
  public void storeValue(String a, String b, String f)
  {
    super.storeValue(a, b, f);
    // The raw series keeps the A, B and F parts but gets its own C part, built from the raw suffix
    // plus -RAW, so it is stored apart from the main series.
    String c = DataPaths.getRawSuffix() + "-RAW";
    getRadiationSeries().setPathnameParts(a, b, c, f);
  }

  @Override
  public void fillSeries(LocalDateTime startTime, LocalDateTime endTime, int intervalMinutes)
  {
    super.fillSeries(startTime, endTime, intervalMinutes);
    getRadiationSeries().setTimeWindow(startTime, endTime, intervalMinutes);
  }

  @Override
  public void readProperties(List<ParameterLine> list)
  {
    // Parsing is switched off while keys are consumed. Each recognised key is marked done so later
    // readers skip it, three key spellings set the gage name, and the two end markers stop the
    // loop.
    setParsing(false);
    for (ParameterLine pl : list) {
      if (!pl.done) {
        if (pl.key.equalsIgnoreCase("ShortwaveRadiationGageName")) {
          setGageName(pl.value);
          pl.done = true;
        } else if (pl.key.equalsIgnoreCase("Short-WaveRadiationGageName")) {
          setGageName(pl.value);
          pl.done = true;
        } else if (pl.key.equalsIgnoreCase("EndShortwaveRadiation")) {
          pl.done = true;
          break;
        } if (pl.key.equalsIgnoreCase("EndRadiation")) {
          pl.done = true;
          break;
        } if (pl.key.equalsIgnoreCase("BeginShort-WaveRadiation")) {
          pl.done = true;
        } else if (pl.key.equalsIgnoreCase("EndShort-WaveRadiation")) {
          pl.done = true;
        } else if (pl.key.equalsIgnoreCase("RadiationGageName")) {
          setGageName(pl.value);
          pl.done = true;
        }
      }
    }
    setParsing(true);
  }

  @Override
  public synchronized int writeModifiedInfo2(PrintWriter writer)
  {
    super.writeModifiedInfo2(writer);
    String name = getGageName();
    if ((name != null) && (name.length() > 0)) {
      // The name line is written only when a gage is set; the end marker is written in every case.
      writer.println("     Shortwave Radiation Gage Name: " + name);
    }
    writer.println("     End Shortwave Radiation: ");
    return 0;
  }

  public String getGageName()
  {
    lock.lock();
    try { String str = gageName; return str; } finally { lock.unlock(); }
  }

  public void setGageName(String str)
  {
    lock.lock();
    boolean changed = false;

    String name = "";
    try {
      // A null on either side counts as a change; otherwise the data paths comparator decides, so
      // a name equal under it leaves the listener and the method listeners untouched.
      if ((gageName == null) || (str == null) || (!DataPaths.getStringComparator().equals(gageName, str)))
      {
        gageName = str;
        if (gageListener != null) {
          gageListener.detach();
          gageListener = null;
        }
        // When no radiation gage has the new name, gageListener stays null until a later rename
        // finds one.
        SeriesSource source = findGage(gageName);
        if (source != null) {
          DataStore store = DataStore.getInstance();
          SeriesRecord r = store.findRecord(source.getName(), source.getType());
          gageListener = new ShortwaveGageListener(this, r);
        }
        changed = true;
        name = gageName;
      }
    } finally {
      // Listeners are notified only after the lock is released, so their callbacks do not run
      // while this method's lock is held.
      lock.unlock();
      if (changed) notifyListeners(name);
    }
  }

  @Override
  public int applyParameter(String name, String value, GageType type)
  {
    int count = super.applyParameter(name, value, type);
    if (type.equals(GageType.RADIATION)) {
      // Reacts only when the radiation gage being renamed is the one this method uses. It takes
      // the new name, or clears the name when the new value is empty, and adds one to the count
      // from the base class.
      if (DataPaths.getStringComparator().equals(name, getGageName())) {
        if (value.length() > 0)
          setGageName(value);
        else {
          setGageName("");
        }
        count++;
      }
    }
    return count;
  }

  @Override
  public void collectItems2(DataChangeSet event)
  {
    super.collectItems2(event);
    String name = getGageName();
    // Reports the gage as a dependency only when a name is set.
    if ((name != null) && (name.length() > 0))
      event.add(new DataChange(event, name, GageType.RADIATION));
  }

  private void notifyListeners(String name)
  {
    touch();
    ArrayList list;
    // The listener list is copied under its own monitor, so notification runs on a snapshot that
    // concurrent adds or removes do not disturb; entries that are not MethodListener are skipped
    // through the caught ClassCastException.
    synchronized (getListeners()) {
      list = new ArrayList(getListeners());
    }

    Iterator iterator = list.iterator();
    while (iterator.hasNext()) {
      try {
        ((MethodListener) iterator.next()).onGageChanged(name);
      }
      catch (ClassCastException ex)
      {
        // listeners of other kinds are skipped
      }
    }
  }

  @Override
  public void setSourceName(String name) {
    setGageName(name); } 
  @Override
  public String getSourceName() { return getGageName(); } 
  @Override
  public GageType getDataType() {
    return GageType.RADIATION;
  }

  @Override
  public void beforeTimeStep(TimeStep step)
  {
    super.beforeTimeStep(step);
    // Reloads the gage values at every step, so a missing value throws before the step goes on.
    fillRadiation();
  }

  private void fillRadiation()
  {
    AbstractComputeRun project = getProject();
    int interval = project.getInterval();
    LocalDateTime start = project.getStartTime();
    LocalDateTime end = project.getEndTime();

    long minutes = start.until(end, ChronoUnit.MINUTES);
    // Number of whole intervals in the run; for example, a 48 hour run at 60 minutes gives 48.
    int count = (int)(minutes / interval);

    int chunk = DataStore.getConfig().getChunkLimit();

    String name = getGageName();
    GageType type = GageType.RADIATION;
    ManagedTimeSeries radiation = getRadiationSeries();
    int missing = 0;
    int total = 0;

    // read the gage in pieces of at most the configured number of intervals
    if (chunk < count) {
      LocalDateTime first = start;
      while (count > 0) {
        // Each read starts one interval after the chunk's start and ends at most chunk intervals
        // later. With 48 intervals of 60 minutes and a limit of 24, the first read covers start+60
        // min to start+24 h and the second covers start+25 h to start+48 h.
        LocalDateTime ts1 = first.plusMinutes(interval);
        LocalDateTime ts2 = first.plusMinutes((long) interval * Math.min(count, chunk));
        double[] values = fetchValues(name, type, ts1, ts2, interval);
        if (values != null) {
          if (total == 0) total += values.length; else
            total += values.length - 1;
          // Values equal to this marker are counted as missing, summed across all chunks.
          for (double v : values) if (v == -3.4028234663852886E+38D) missing++;
          // Each chunk resets the raw series window to that chunk before its values are set.
          radiation.setTimeWindow(first, ts2, interval);
          radiation.setUnitSystem(2);
          radiation.setOutputUnitSystem(2);
          radiation.setValues(values);
          radiation.setStorageType(2);
        }
        first = ts2;
        count -= Math.min(count, chunk);
      }
    } else {
      // A single read covers the whole run when it fits within the limit, again starting one
      // interval after the start.
      LocalDateTime ts1 = start.plusMinutes(interval);
      LocalDateTime ts2 = end;
      double[] values = fetchValues(name, type, ts1, ts2, interval);
      if (values != null) {
        for (double v : values) if (v == -3.4028234663852886E+38D) missing++;
        radiation.setTimeWindow(start, end, interval);
        radiation.setUnitSystem(2);
        radiation.setOutputUnitSystem(2);
        radiation.setValues(values);
        radiation.setStorageType(2);
      }
    }

    // Any missing value posts error 25103 with the gage, the element and the count, then throws a
    // ModelException that carries the same message.
    if (missing != 0) {
      Object[] arg = { name, getParent().getName(), Integer.toString(missing) };

      postMessage(25103, arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      throw new ModelException(ErrorProcessor.getMessage(25103, arg));
    }

    // After the reads, the window is set back to the full run span.
    getRadiationSeries().setTimeWindow(start, end, interval);
  }

  private double[] fetchValues(String name, GageType type, LocalDateTime ts1, LocalDateTime ts2, int interval)
  {
    SeriesSource source = findGage(name);
    // An unknown gage is reported through the error processor and yields null, which fillRadiation
    // treats as a chunk with no values and no missing count.
    if (source == null) {
      Object[] arg = { name, getName3() };

      ErrorProcessor.notifyError(25104, arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return null;
    }

    doubleArrayContainer container = new doubleArrayContainer();
    source.readValues(ts1, ts2, interval, 2, 1, container);
    double[] values = new double[container.length];
    // Only the first container.length entries of the container's array are copied.
    System.arraycopy(container.array, 0, values, 0, values.length);
    return values;
  }

  @Override
  public void applyProject(AbstractComputeRun project)
  {
    // Reads the gage from one interval after the start up to the end into the shortwave series and
    // flushes it, then fills the daily maximum series from the same gage through a daily
    // aggregator.
    SeriesSource source = findGage(getGageName());
    int interval = project.getInterval();
    LocalDateTime ts1 = project.getStartTime().plusMinutes(interval);
    LocalDateTime ts2 = project.getEndTime();
    doubleArrayContainer container = new doubleArrayContainer();
    source.readValues(ts1, ts2, interval, 2, 1, container);
    getShortWaveSeries().setValues(container.array);
    getShortWaveSeries().flush();
    ManagedTimeSeries cache = getDailyMaxSeries();
    DailyAggregator.create(source, project).aggregate(cache);
  }

  @Override
  public double getShortWaveValue(TimeStep step)
  {
    // Returns the value stored at the step's end time, as filled by applyProject.
    return getShortWaveSeries().getEndValue(step);
  }

  @Override
  public Collection getStations()
  {
    return getGageStations();
  }
}
