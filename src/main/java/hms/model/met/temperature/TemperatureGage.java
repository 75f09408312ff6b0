/*
 * Reads temperatures for one met record from a named temperature gage held in the shared
 * DataStore. loadGageData reads the gage values for the run window into the temperature series,
 * and a DailyAggregator then fills the daily mean, minimum and maximum series; the getters only
 * read those series, so they depend on that load having run. The gage name is guarded by lock.
 * Changing it resolves the gage's series record again, replaces the TemperatureGageListener, and
 * after the lock is released clears the cache, passes the name to the met record and notifies
 * every GageObserver. Validation, parameter parsing and writing, and data-change registration also
 * go through the gage name.
 */
package hms.model.met.temperature;

import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.Messages;
import hms.SimulationMessageProcessor;
import hms.util.ParameterLine;
import hms.util.StringUtil;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.aggregation.DailyAggregator;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.gage.SeriesSource;
import hms.model.met.MetListener;
import hms.model.met.GageSource;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.results.cache.TimeSeriesConfig;
import hms.results.cache.TimeSeriesResultsManager;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>Gage-based temperature data source for a single met record.</p>
 * <p>The temperatures are read from the temperature gage named by this
 * source; daily minimum, maximum and end values are aggregated from the
 * gage data.</p>
 *
 * @see GageSource
 */
public class TemperatureGage extends MetDataSource implements GageSource {
  /**
   * Gage name, read and written under lock; an empty string means no gage is set, and names are
   * compared with DataPaths.pathComparator.
   */
  private String gageName;
  /**
   * Series record for the gage, set by updateGage or lazily by getGageRecord; cleared whenever the
   * name changes.
   */
  private SeriesRecord gageRecord;
  /**
   * Observer on gageRecord; updateGage always detaches it before creating a replacement, and it
   * stays null when no gage resolves.
   */
  private TemperatureGageListener listener;

  public TemperatureGage(MetRecord record, int timeStepMinutes) {
    super(record, timeStepMinutes);
    this.gageName = "";
    this.gageRecord = null;
    this.listener = null;
  }

  /**
   * Only the name is copied; the copy resolves its own record and listener through updateGage, so
   * it never shares the original's listener.
   */
  public TemperatureGage(TemperatureGage original, MetRecord record) {
    super(original, record);
    this.gageName = original.getGageName();
    this.gageRecord = null;
    this.listener = null;
    this.updateGage(this.gageName);
  }

  @Override
  public TemperatureMethod getTemperatureType() {
    return TemperatureMethod.GAGE_TEMPERATURE;
  }

  @Override
  public int validate() {
    // status counts errors: 1 for a missing name, 1 for an unknown gage, getDataType2() when that
    // is positive, then the lapse rate method's order; for example an empty name with order 0
    // gives 1.
    int status = super.validate();
    String name = this.getGageName();

    if (name == null || name.length() == 0) {
      Object[] args = new Object[1];
      args[0] = this.getComponentName();
      this.postMessage(24300, args,
              ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      status += 1;
    }
    else {
      // A null result means no temperature gage of that name exists in the DataStore.
      SeriesSource source = findGage(name);

      if (source == null) {
        Object[] args = new Object[1];
        args[0] = name;
        this.postMessage(24301, args,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        status += 1;
      }
      else {
        int valid = source.getDataType2();

        if (valid > 0) {
          Object[] args = new Object[1];
          args[0] = this.getComponentName();
          this.postMessage(24302, args,
                  ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          status += valid;
        }
      }
    }

    // The lapse rate order is added even when the gage checks pass, so a positive order alone
    // makes status positive and posts the summary message.
    status += this.getLapseRateMethod().getOrder();

    if (status > 0) {
      Object[] args = new Object[1];
      args[0] = this.getComponentName();
      this.postMessage(24303, args,
              ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }
    return status;
  }

  SeriesSource findGage(String name) {
    // The lookup is restricted to temperature gages, so a gage of another type with the same name
    // is not found.
    return DataStore.getInstance().findSource(name, GageType.TEMPERATURE_GAGE);
  }

  @Override
  public void updateTemperatures() {
    // Sets units and the results writer on the four series, registers daily average, minimum and
    // maximum entries under the record name with the 24-hour control, and resets the lapse rate
    // method.
    int outputUnits = this.getOutputUnitSystem();

    this.getTemperatureSeries().setOutputUnitSystem(outputUnits);
    this.getDailyMinSeries().setOutputUnitSystem(outputUnits);
    this.getDailyMaxSeries().setOutputUnitSystem(outputUnits);
    this.getDailyMeanSeries().setOutputUnitSystem(outputUnits);

    TimeSeriesResultsManager cache = this.getRecord().getComputeRun().getSpecification().getResultWriter();

    this.getTemperatureSeries().setResults(cache);
    this.getDailyMinSeries().setResults(cache);
    this.getDailyMaxSeries().setResults(cache);
    this.getDailyMeanSeries().setResults(cache);

    // Register the daily average, minimum and maximum series for this element.
    String elementName = this.getRecord().getName();
    // One immutable single-element control set is shared by all three entries.
    Set<String> controls = Collections.singleton(Messages.get("Control_24hr"));

    SeriesDescriptor averageSeries = SeriesDescriptor.of(SeriesType.DAILY_AVERAGE_TEMPERATURE);

    cache.addEntry(elementName, TimeSeriesConfig.builder()
            .descriptor(averageSeries)
            .controls(controls)
            .build());

    SeriesDescriptor minSeries = SeriesDescriptor.of(SeriesType.DAILY_MINIMUM_TEMPERATURE);

    cache.addEntry(elementName, TimeSeriesConfig.builder()
            .descriptor(minSeries)
            .controls(controls)
            .build());

    SeriesDescriptor maxSeries = SeriesDescriptor.of(SeriesType.DAILY_MAXIMUM_TEMPERATURE);

    cache.addEntry(elementName, TimeSeriesConfig.builder()
            .descriptor(maxSeries)
            .controls(controls)
            .build());

    this.getLapseRateMethod().reset();
  }

  /**
   * The gage name must resolve to an existing temperature gage, since the source is used directly.
   * Reading starts one interval after the run start, so the first value belongs to the end of the
   * first interval: a 00:00 start with a 60-minute interval reads from 01:00 through the run end.
   */
  public void loadGageData(AbstractComputeRun run) {
    String name = this.getGageName();
    SeriesSource source = this.findGage(name);
    int timeInterval = run.getInterval();
    LocalDateTime start = run.getStartTime().plusMinutes(timeInterval);
    LocalDateTime end = run.getEndTime();
    doubleArrayContainer holder = new doubleArrayContainer();

    source.readValues(start, end, timeInterval, 2, 1, holder);

    // Any nonzero error code in the values read posts message 24250 and throws ModelException
    // before the temperature series is touched.
    int errorCode = StringUtil.findErrorCode(holder.array);

    if (errorCode != 0) {
      Object[] args = new Object[3];
      args[0] = name;
      args[1] = this.getComponentName();
      args[2] = Integer.toString(errorCode);
      this.postMessage(24250, args,
              ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      throw new ModelException(SimulationMessageProcessor.getMessage(24250, args));
    }

    // Values are stored and flushed before aggregation; the aggregator is built from the same
    // source and run and fills the end, minimum and maximum series in that argument order.
    this.getTemperatureSeries().setValues(holder.array);
    this.getTemperatureSeries().flush();

    ManagedTimeSeries mins = this.getDailyMinSeries();
    ManagedTimeSeries maxs = this.getDailyMaxSeries();
    ManagedTimeSeries ends = this.getDailyMeanSeries();

    DailyAggregator aggregator = DailyAggregator.create(source, run);

    aggregator.aggregate(ends, mins, maxs);
  }

  @Override
  public double getTemperature(TimeStep ts) {
    // Returns the value loaded by loadGageData for the end of step ts.
    return this.getTemperatureSeries().getEndValue(ts);
  }

  @Override
  public double getMinTemperature(TimeStep ts) {
    return this.getDailyMinSeries().getDailyValue(ts);
  }

  @Override
  public double getMaxTemperature(TimeStep ts) {
    return this.getDailyMaxSeries().getDailyValue(ts);
  }

  @Override
  public double getDailyValue(TimeStep ts) {
    return this.getDailyMeanSeries().getDailyValue(ts);
  }

  @Override
  public void setInterval(int seconds) {
    // The value received is forwarded to the lapse rate method's setValue; nothing is stored on
    // this source.
    this.getLapseRateMethod().setValue(seconds);
  }

  @Override
  double getMinLimit() {
    // Taken from the time step value of the gage record's end time; NaN when no record resolves.
    // getMaxLimit does the same with the start time.
    double limit = Double.NaN;
    SeriesRecord record = this.getGageRecord();

    if (record != null) {
      limit = record.getEndTime().getTimeStep().value();
    }
    return limit;
  }

  @Override
  public double getMaxLimit() {
    double limit = Double.NaN;
    SeriesRecord record = this.getGageRecord();

    if (record != null) {
      limit = record.getStartTime().getTimeStep().value();
    }
    return limit;
  }

  /**
   * @return the gageName
   */
  @Override
  public String getGageName() {
    // The lock keeps reads consistent with setGageName, which changes the name and the resolved
    // record together.
    lock.lock();
    try {
      return this.gageName;
    }
    finally {
      lock.unlock();
    }
  }

  /**
   * @param name the gage name to set
   */
  @Override
  public void setGageName(String name) {
    // A name equal to the current one under pathComparator returns early with no record reset and
    // no notification; a null on either side always counts as a change.
    lock.lock();
    boolean notify = false;
    String whichGage = "";
    try {
      if (this.gageName != null && name != null) {
        if (DataPaths.pathComparator().equals(this.gageName, name)) {
          return;
        }
      }
      this.gageName = name;
      this.gageRecord = null; // clear our series record
      this.updateGage(this.gageName);
      notify = true;
      whichGage = this.gageName;
    }
    finally {
      // Notification runs in finally after unlocking, so observers are not called while the lock
      // is held; notify is set only after updateGage returns, so an exception there skips it.
      lock.unlock();

      if (notify) {
        this.notifyGageChanged(whichGage);
      }
    }
  }

  /**
   * The old listener is always detached first. When the name is empty or no gage is found, the
   * listener stays null and gageRecord keeps its current value, which setGageName has just
   * cleared.
   */
  private void updateGage(String name) {
    if (this.listener != null) {
      this.listener.detach();
      this.listener = null;
    }

    if (name != null && name.length() > 0) {
      SeriesSource source = this.findGage(name);
      if (source != null) {
        // The record is fetched with the source's own name and type rather than the configured
        // name.
        this.gageRecord = DataStore.getInstance().findRecord(source.getName(), source.getType());
        this.listener = new TemperatureGageListener(this, this.gageRecord);
      }
    }
  }

  /**
   * @return the gageRecord
   */
  private SeriesRecord getGageRecord() {
    // Looked up lazily by the configured name; when nothing is found the field stays null and the
    // lookup repeats on the next call.
    if (this.gageRecord == null) {
      String name = this.getGageName();
      if (name != null && name.length() > 0) {
        this.gageRecord = DataStore.getInstance().findRecord(name, GageType.TEMPERATURE_GAGE);
      }
    }
    return this.gageRecord;
  }

  @Override
  public int applyParameter(String part, String value, GageType criteria) {
    // Acts only for temperature gage criteria when part matches the current gage name under
    // pathComparator; the gage is then renamed to value, an empty value clearing it, and count
    // rises by 1.
    int count = super.applyParameter(part, value, criteria);

    if (criteria.equals(GageType.TEMPERATURE_GAGE)) {
      if (DataPaths.pathComparator().equals(part, this.getGageName())) {
        if (value.length() > 0) {
          this.setGageName(value);
        }
        else {
          this.setGageName("");
        }
        count += 1;
      }
    }
    return count;
  }

  @Override
  public void registerDataSource(DataChangeSet event) {
    super.registerDataSource(event);

    String name = this.getGageName();

    // A data change is registered only when a gage is named.
    if (name != null && name.length() > 0) {
      event.register(new DataChange(event, name, GageType.TEMPERATURE_GAGE));
    }
  }

  @Override
  public void readParametersEx(List<ParameterLine> lines) {
    // Consumes TemperatureGageName lines until the EndAirTemperature line, which is left
    // unconsumed; all remaining lines then go to the base class.
    this.setParsing(false);
    ParameterLine line;
    Iterator<ParameterLine> iter = lines.iterator();

    while (iter.hasNext()) {
      line = iter.next();
      if (line.done) {
        continue;
      }
      if (line.key.equalsIgnoreCase("TemperatureGageName")) {
        this.setGageName(line.value);
        line.done = true;
        continue;
      }
      if (line.key.equalsIgnoreCase("EndAirTemperature")) {
        break;
      }
    }// for each line remaining
    super.readParametersEx(lines);
  }

  @Override
  public synchronized int writeParameters(PrintWriter writer) {
    super.writeParameters(writer);
    String name = this.getGageName();

    if (name != null && name.length() > 0) {
      // The name line is written only when set; the End Air Temperature line is always written,
      // and the method returns 0.
      writer.println("     Temperature Gage Name: " + name);
    }
    writer.println("     End Air Temperature: ");
    return 0;
  }

  private synchronized List<GageObserver> getGageObservers() {
    // Builds a fresh list of the listeners that are GageObservers, so notification walks this list
    // and not the listener collection itself.
    List<GageObserver> list = new ArrayList<>();
    for (MetListener listener : this.getListeners()) {
      if (listener instanceof GageObserver) {
        list.add((GageObserver) listener);
      }
    }
    return list;
  }

  private void notifyGageChanged(String name) {
    // The cache is cleared before the new name reaches the met record and the observers.
    this.clearCache();
    this.getRecord().setGageName(name);

    for (GageObserver observer : this.getGageObservers()) {
      observer.onGageChanged(name);
    }
  }

  @Override
  public void setSourceName(String gage) {
    // The GageSource source name is simply the gage name, in both directions.
    this.setGageName(gage);
  }

  @Override
  public String getSourceName() {
    return this.getGageName();
  }

  @Override
  public GageType getDataType() {
    return GageType.TEMPERATURE_GAGE;
  }
}
