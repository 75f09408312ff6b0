package hms.model.met.radiation.shortwave;

import hec.heclib.dss.DssDataType;

import hms.model.basin.SubbasinCell;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinRate;
import hms.model.data.DataPaths;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.met.interp.InterpolationTarget;
import hms.model.project.AbstractComputeRun;
import hms.model.TimeStep;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
* This abstract class defines common behavior for specific shortwave radiation methods.
*/
public abstract class ShortwaveRadiationBase extends MetComponent implements InterpolationTarget {

  /**
   * Values an interpolation of gages wrote for the record, index 0 at the run's start; null when
   * the component computes its own.
   */
  private float[] interpolated;

  /**
   * Lazily created by getShortWaveSeries; always read it through that getter, never this field
   * directly.
   */
  private ManagedTimeSeries shortWaveSeries;
  
  /**
   * Lazily created by getDailyMaxSeries; holds one value per day.
   */
  private ManagedTimeSeries dailyMaxSeries;
  
  private double meridian; 
  
  private WeightedAccumulator accumulator;
  
  public ShortwaveRadiationBase(MetRecord host, int id) {
    super(host,id);
  }
  
  public ShortwaveRadiationBase(MetComponent cmp, MetRecord host) {
    super(cmp, host);
  }

  public abstract ShortwaveMethodType getMethodType();

  /**
   * Both series get the basin's unit system and the project's time interval, so they must be
   * created and configured together.
   */
  public void initSeries() {
    int slots = getBasin().getUnitSystem();
    getShortWaveSeries().setOutputUnitSystem(slots);
    getDailyMaxSeries().setOutputUnitSystem(slots);
    getShortWaveSeries().setInterval2(getProject().getSpecification().getTimeInterval());
    getDailyMaxSeries().setInterval2(getProject().getSpecification().getTimeInterval());
  }
  
  public void beforeTimeStep(TimeStep timeStep) { }
  
  public abstract void applyProject(AbstractComputeRun project);
  
  public void prepare() {  }

  /**
   * Marks the start and end of reading the component's block: values read are not changes, so
   * the component is unmarked when reading ends.
   *
   * @param done false when reading starts, true when it ends
   */
  public void setParsing(boolean done) {
    if (done) {
      setModified(false);
    }
  }

  /** Drops the values computed or interpolated for the last run. */
  public synchronized void clearCache() {
    interpolated = null;
    if (shortWaveSeries != null) {
      shortWaveSeries.clearValues();
    }
    if (dailyMaxSeries != null) {
      dailyMaxSeries.clearValues();
    }
  }

  public void setInterval(int interval) {
    getShortWaveSeries().setInterval2(interval);
    getDailyMaxSeries().setInterval2(interval);
  }

  public double getShortWaveValue(TimeStep time) {
    return getShortWaveSeries().getEndValue(time);
  }

  /**
   * @param time the step
   * @return the shortwave radiation of the step; see getShortWaveValue
   */
  public double valueAt(TimeStep time) {
    return getShortWaveValue(time);
  }

  /**
   * @param time the step
   * @return the interpolated value of the step when an interpolation wrote the record's values,
   *         else the stored shortwave radiation
   */
  public synchronized double computeValue(TimeStep time) {
    if (interpolated != null) {
      int row = time.getIndex();
      return row >= 0 && row < interpolated.length ? interpolated[row] : Double.NaN;
    }
    return getShortWaveValue(time);
  }

  /**
   * @param time the step
   * @return the value of the step; see computeValue
   */
  public double computeValues(TimeStep time) {
    return computeValue(time);
  }

  @Override
  public synchronized void setExpectedCount(int count) {
    interpolated = new float[count];
    java.util.Arrays.fill(interpolated, Float.NaN);
  }

  @Override
  public synchronized void setValue(int row, float value) {
    if (interpolated != null && row >= 0 && row < interpolated.length) {
      interpolated[row] = value;
    }
  }

  /**
   * @return the start of the stored series, or the earliest time before a run
   */
  public java.time.ZonedDateTime getStart() {
    LocalDateTime start = getShortWaveSeries().getStartTime();
    return start == null ? hms.util.DateTimes.minDateTime : start.atZone(java.time.ZoneOffset.UTC);
  }

  /**
   * @return the end of the stored series, or the earliest time before a run
   */
  public java.time.ZonedDateTime getEnd() {
    LocalDateTime end = getShortWaveSeries().getEndTime();
    return end == null ? hms.util.DateTimes.minDateTime : end.atZone(java.time.ZoneOffset.UTC);
  }

  /**
   * @return the series of the shortwave radiation of each step; see getShortWaveSeries
   */
  public ManagedTimeSeries getOutputSeries() {
    return getShortWaveSeries();
  }

  public double getDailyMaxValue(TimeStep time) {
    return getDailyMaxSeries().getDailyValue(time);
  }

  /**
   * Gets the radiation application's time zone meridian.
   * @return The time zone meridian.
   */
  public double getMeridian() {
    return meridian;
  }

  /**
   * Initializes the time zone meridian value.
   * @param meridian The meridian value.
   */
  protected void setMeridian(double meridian) {
    this.meridian = meridian;
  }

  /**
   * Gets a reference to the current project.
   * @return A reference to the current project.
   */
  protected AbstractComputeRun getProject() {
    // Delegates to the parent's clearCurrentRun and returns its result as the current project.
    return getParent().clearCurrentRun();
  }

  /**
   * Gets the name of the current project.
   * @return The project's name.
   */
  protected String getProjectName() {
    return getParent().getProjectName();
  }

  /**
   * Gets a reference to the simulation's basin model.
   * @return A reference to the basin model.
   */
  protected BasinElement getBasin() {
    return getParent().getBasin();
  }

  /**
   * Returns the basin's first angle value.
   * @return The first parameter value.
   */
  public double getFirstBasinValue() {
    return getBasin().getFirstAngle().getDegrees();
  }

  /**
   * Returns the basin's second angle value.
   * @return The second parameter value.
   */
  public double getSecondBasinValue() {
    return getBasin().getSecondAngle().getDegrees();
  }

  /**
   * Returns the time series used to store the shortwave radiation values.
   * @return  The shortwave radation time series.
   */
  public ManagedTimeSeries getShortWaveSeries() {
    if (shortWaveSeries == null) {
      // Both radiation series use the same units and conversion, so values convert the same way in
      // either series.
      double slope = DataUnits.conversionFactor(150, 250);
      shortWaveSeries = new ManagedTimeSeries(
        DssDataType.PER_AVER, 2, new DataUnits("WATT/M2", "LANG/MIN", slope));
      shortWaveSeries.setSpec(SeriesType.SHORT_WAVE_RADIATION);
    }
    return shortWaveSeries;
  }

  /**
   * Returns the time series used to store the MAXIMUM shortwave radiation values.
   * @return  The daily maximum shortwave radation time series.
   */
  ManagedTimeSeries getDailyMaxSeries() {
    if (dailyMaxSeries == null) {
      double slope = DataUnits.conversionFactor(150, 250);
      dailyMaxSeries = new ManagedTimeSeries(
        DssDataType.PER_AVER, 2, new DataUnits("WATT/M2", "LANG/MIN", slope));
      dailyMaxSeries.setSpec(SeriesType.DAILY_MAXIMUM_SHORTWAVE_RADIATION);
    }
    return dailyMaxSeries;
  }

  public abstract void readProperties(List<ParameterLine> properties);

  /**
   * Opens the shortwave block and always returns 0; subclasses append their own lines and the
   * closing marker.
   */
  @Override public int writeModifiedInfo2(PrintWriter out) {
    out.println();
    out.println("     Begin Shortwave Radiation: " + getMethodType().toString());
    return 0;
  }

  /** Sets the pathname parts of both radiation series.*/
  public void storeValue(String aPath, String aDate, String aType) {
    getShortWaveSeries().setPathnameParts(
      aPath, aDate, DataPaths.shortwavePart(), aType);

    getDailyMaxSeries().setPathnameParts(
      aPath, aDate, DataPaths.dailyMaxShortwavePart(), aType);
  }

  /**
   * Sets the start time, end time, and interval to be used by the series.
   * @param start The start time.
   * @param end The end time.
   * @param interval The interval in minutes between elements.
   */
  public void fillSeries(LocalDateTime start, LocalDateTime end, int interval) {
    // The main series uses the run window as given; the daily series is snapped to whole days.
    getShortWaveSeries().setTimeWindow(start, end, interval);
    // The daily window starts at midnight of the start day. The end moves to the next midnight
    // whenever it falls after midnight of its own day: 18:00 or 18:30 becomes the next day's 00:00.
    LocalDateTime start2 = start.toLocalDate().atStartOfDay();
    LocalDateTime end2 = end.toLocalDate().atStartOfDay();
    if ( end.isAfter(end2) ) {
      end2 = end2.plusDays(1);
    }
    // 1440 minutes is one day per element.
    getDailyMaxSeries().setTimeWindow(start2, end2, 1440);
  }

  /**
   * Returns a list containing the model's time-series data.
   * @param format Ignored.
   * @return The model's time-series data.
   */
  public List<HmsTimeSeries> getSeries(String format) {
    // A series without a windowed result is left out, so the list can be empty or hold only one
    // entry.
    List<HmsTimeSeries> seriesList = new ArrayList<>();
    HmsTimeSeries mainSeries = getShortWaveSeries().getWindowedSeries();
    if ( mainSeries != null ) {
      seriesList.add(mainSeries);
    }
    HmsTimeSeries dailySeries = getDailyMaxSeries().getWindowedSeries();
    if ( dailySeries != null ) {
      seriesList.add(dailySeries);
    }
    return seriesList;
  }

  public List<SeriesDescriptor> getSeriesTypes() {
    List<SeriesDescriptor> types = new ArrayList<>();
    types.add(SeriesDescriptor.of(SeriesType.SHORT_WAVE_RADIATION));
    types.add(SeriesDescriptor.of(SeriesType.DAILY_MAXIMUM_SHORTWAVE_RADIATION));
    return types;
  }

  protected List<SubbasinCell> getSubbasins() {
    return getParent().getSubbasins();
  }


  public boolean hasDefaultSeries() {
    return false;
  }
  
  public abstract Collection<? extends Measure> getStations();
  
  /** Creates an instance of the <code>WeightedAccumulator</code> class used
   * to compute a weight radiation value from elements that represent a basin.*/
  public void createAccumulator() {
    accumulator = new WeightedAccumulator(this);
  }

  /** Resets the weighted accumulator.*/
  public void resetAccumulator() {
    accumulator.clear();
  }

  /** Accumulates the weight for a basin element's station.*/
  public void accumulate(BasinRate info) {
    accumulator.addWeight(info);
  }

  /**
   * Called after all of the weights have been accumulated.
   */
  public void accumulateAt(TimeStep time) {
    accumulator.applyAt(time);
  }

  /**
   * Sums each basin element's values times the element's weight.
   */
  public void accumulateWeighted(BasinRate info) {
    accumulator.addWeightedValues(info);
  }

  /** Computes and stores the weighted radiation value for the current time step. */
  public void applyWeighted(TimeStep time) {
    accumulator.applyWeightedAverage(time);
  }

  /**
   * Reads the component's block; see readProperties.
   *
   * @param lines the lines of the block
   */
  public void loadParameters(List<ParameterLine> lines) {
    readProperties(lines);
  }
}
