/*
 * Computes a record's shortwave radiation from daily sunshine hours read from a named
 * sunshine-hours gage. The gage name comes from readProperties, applyParameter or setGageName;
 * each change drops the cached gage, reattaches a SunshineGageListener and notifies
 * SunshineListener listeners. One RadiationParams holds the inputs: latitude and longitude from
 * the basin's angles in initSeries, the base value set by the owning method, and the sunshine
 * hours loaded by onUpdate. applyProject walks the run step by step, reloading sunshine hours
 * whenever the date changes, and stores each computed value in the shortwave series. getItemCount
 * reports missing inputs before a run.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.geo.Angle;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.met.MetListener;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.met.radiation.RadiationCalc;
import hms.model.met.radiation.RadiationParams;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
* This class computes shortwave radiation values based on daily sunshine hours.
*/
public class SunshineHoursShortwave extends ShortwaveRadiationBase {

  /**
   * Name of the sunshine-hours gage, guarded by lock in getGageName and setGageName.
   */
  private String gageName;
  
  /**
   * Gage found for gageName. getGage looks it up on first use, and it is cleared whenever the name
   * changes.
   */
  private SeriesRecord cachedGage;
  
  private final RadiationParams radiationModel = new RadiationParams();

  /**
   * Observer on the current gage. updateGageListener replaces it and dispose detaches it.
   */
  private SunshineGageListener gageListener;
  
  /**
   * Creates an instance of the <code>SunshineHoursShortwave</code> class.
   * @param host The host record.
   * @param id The ID.
   */
  public SunshineHoursShortwave(MetRecord host, int id) {
    super(host,id); 
    this.gageName ="";
    cachedGage = null;
  }
  
  public SunshineHoursShortwave(SunshineHoursShortwave cmp, MetRecord host) {
    super(cmp, host);
    // Only the gage name is taken from the source element; the gage itself is looked up again on
    // first use.
    gageName = cmp.getGageName();
    cachedGage = null;
  }

  @Override public void dispose() {
    // Detaches from the gage so it no longer calls back into this disposed element.
    if ( gageListener != null ) {
      gageListener.detach();
      gageListener = null;
    }
    super.dispose();
  }
  
  @Override public ShortwaveMethodType getMethodType() {
    return ShortwaveMethodType.FAO_56_SORTWAVE;
  }
  
  /**
   * Creates a set to hold the stations.
   * @return The station collection.
   */
  public Set<Measure> createStationSet() {
    return new HashSet<>();
  }
  
  @Override public int applyParameter(String name2, String value, GageType aType) {
    int found = super.applyParameter(name2, value, aType);

    // A sunshine-hours gage whose name matches the current one under DataPaths' name comparison
    // gets the new value as this element's gage name, and counts as one more match. An empty value
    // leaves the name empty. Other gage types only return the superclass count.
    if ( aType.equals(GageType.SUNSHINE_HOURS) ) {
      if ( DataPaths.nameComparator().equals(name2, this.getGageName()) ) {
          if ( value.length() > 0 ) {
            this.setGageName(value);
          } else {
            this.setGageName("");
          }
        ++found;
      }
    }
    return found;
  }

  @Override public void collectItems2(DataChangeSet info) {
    super.collectItems2(info);

    String part = getGageName();
    if ((part != null) && (part.length() > 0)) {
      info.add(new DataChange(info, part, GageType.SUNSHINE_HOURS));
    }
  }

  @Override public void readProperties(List<ParameterLine> properties) {
    this.setModified(false);
    // Lines already done are skipped. SunshineHoursGageName sets the gage, VaporPressureType is
    // consumed with no effect, and EndShortwaveRadiation or End ends the block.
    for (ParameterLine aProperty : properties) {
      if (aProperty.done) {
        continue;
      }
      if (aProperty.key.equalsIgnoreCase("SunshineHoursGageName")) {
        this.setGageName(aProperty.value);
        aProperty.done = true;
      } else if (aProperty.key.equalsIgnoreCase("VaporPressureType")) {
        // the vapor pressure type is ignored here.
        aProperty.done = true;
      } else if (aProperty.key.equalsIgnoreCase("EndShortwaveRadiation")) {
        aProperty.done = true;
        break;
      } else if (aProperty.key.equalsIgnoreCase("End")) {
        aProperty.done = true;
        break;
      }
    }
    this.setModified(true);
  }

  @Override public synchronized int writeModifiedInfo2(PrintWriter out) {
    super.writeModifiedInfo2(out);

    // The gage line is written only for a non-empty name. The block always closes with End
    // Shortwave Radiation.
    String name2 = getGageName();
    if ((name2 != null) && (name2.length() > 0)) {
      out.println("     Sunshine Hours Gage Name: " + name2);
    }

    out.println("     End Shortwave Radiation: ");
    return 0;
  }

  @Override public int getItemCount() {
    // Counts the problems found and posts one message for each: no gage name, a gage that does not
    // exist, a gage whose getIndex is positive, and each basin angle without a value. For example,
    // an empty name and a basin lacking both angles give 3.
    int errorCount = 0;
    String name2 = getGageName();
    if ((name2 == null) || (name2.length() == 0)) {
      ++errorCount;
      Object[] parts3 = new Object[1];
      parts3[0] = this.getName3();
      postMessage(25090, parts3, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    } else {
      DataStore ms = DataStore.getInstance();
      SeriesRecord gage = ms.findGage(name2, GageType.SUNSHINE_HOURS);
      if ( gage == null ) {
        ++errorCount;
        Object[] params = new Object[2];
        params[0] = name2;
        params[1] = this.getName3();
        postMessage(25091, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      } else {
        // A positive getIndex is added whole, so a gage reporting 2 adds 2 to the count with one
        // message.
        int gageError = gage.getIndex();
        if ( gageError > 0 ) {
          Object[] params = new Object[1];
          params[0] = this.getName3();
          postMessage(25092, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          errorCount += gageError;
        }
      }
    }

    //check the basin angle values
    BasinElement alb = getBasin();
    // With no basin the angle checks are skipped.
    if ( alb != null ) {
      if ( ! alb.getFirstAngle().hasValue() ) {
        ++errorCount;
        Object[] params = new Object[1];
        params[0] = alb.getName();
        postMessage(24950, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }
      if ( ! alb.getSecondAngle().hasValue() ) {
        ++errorCount;
        Object[] params = new Object[1];
        params[0] = alb.getName();
        postMessage(24951, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      }
    }
    return errorCount;
  }

  @Override public synchronized void setOrder(int newOrdinal) {
    super.setOrder(newOrdinal);
  }

  /**
   * Returns the sunshine hours gage used by this method.
   * @return The name of the sunshine hours gage.
   */
  public String getGageName() {     lock.lock();
    try {
      return gageName;
    } finally {        lock.unlock();
    }
  }

  /**
   * Sets the name of the time series gage identifier to be used by radiation method.
   * @param text The gage's name.
   */
  public void setGageName(String text) {
    lock.lock();
    boolean eventNeeded = false;
    String name = "";
    try {
    // Nothing happens when the new text compares equal to the current name. A null current name
    // always takes the new text.
    if ( (gageName == null) || ( DataPaths.nameComparator().compare(gageName, text) != 0) ) {
      gageName = text;
      cachedGage = null; //clears the cached gage when the gage name changes
      updateGageListener(gageName);
      // The name is captured under the lock so the notice carries the value set here.
      name = gageName;
      eventNeeded = true;
    }
    } finally {
        lock.unlock();
        // Listeners are told only after the lock is released, so their handlers run without it.
        if ( eventNeeded ) {
          notifyGageChanged(name);
        }
    }
  }

  private void updateGageListener(String name2) {
    // The old listener is always detached first. A new one is attached only when the name is
    // non-empty and the gage exists, so an empty or unknown name leaves none.
    if ( gageListener != null ) {
      gageListener.detach();
      gageListener = null;
    }
    if ( (name2 != null) && (name2.length() > 0 ) ) {
      DataStore ms = DataStore.getInstance();
      SeriesRecord gage = ms.findGage(name2, GageType.SUNSHINE_HOURS);
      if ( gage != null ) {
        gageListener = new SunshineGageListener( gage, this);
      }
    }
  }
  
  @Override public void initSeries() {
    super.initSeries();
    // Latitude and longitude come from the basin's first and second angles. With no basin, the
    // earlier values remain.
    BasinElement parameters = getBasin();
    if ( parameters != null ) {
      setFirstParameter(parameters.getFirstAngle());
      setSecondParameter(parameters.getSecondAngle());
    }
  }

  /**
   * Receives the meridian degrees that the Fao56 component passes in from createElement and
   * updateAll.
   */
  protected void setBaseValue(double value) {
    getRadiationModel().setBaseValue(value);
  }

  @Override public void onUpdate(TimeStep time) {
    SeriesRecord gage = this.getGage();
    // The gage is read over the whole calendar day of the step, from its midnight to the next, so
    // every step of one day uses the same sunshine hours.
    LocalDateTime begin = time.getDate().atStartOfDay();
    LocalDateTime ending = begin.plusDays(1);
    doubleContainer value = new doubleContainer();
    gage.getSource().computeValue(begin, ending, 2, 2, value);
    // Negative readings are clipped to zero, so -1.5 becomes 0.
    getRadiationModel().setSunshineHours(Math.max(value.value, 0.0));
  }

  private SeriesRecord getGage() {
    // The lookup runs once and is reused until setGageName clears the cache.
    if ( cachedGage == null ) {
      String name = this.getGageName();
      DataStore ms = DataStore.getInstance();
      cachedGage = ms.findGage(name, GageType.SUNSHINE_HOURS);
    }
    return cachedGage;
  }
  
  private RadiationParams getRadiationModel() {
    return radiationModel;
  }
  
  private void setFirstParameter(Angle parameters) {
    getRadiationModel().setLatitude(parameters.getDegrees());
  }

  private void setSecondParameter(Angle parameters) {
    getRadiationModel().setLongitude(parameters.getDegrees());
  }

  private List<SunshineListener> getListeners5() {
    // Copies the SunshineListener entries while holding the lock on listeners, so the callbacks
    // run outside it.
    List<SunshineListener> result = new ArrayList<>();
    synchronized (listeners) {
      for ( MetListener l : listeners ) {
        if ( l instanceof SunshineListener ) {
          result.add((SunshineListener)l);
        }
      }
    }
    return result;
  }
  
  /**
   * Notifies interested parties that the gage's name has changed.
   * @param text The new name of the gage.
   */
  private void notifyGageChanged(final String text) {
    // touch runs before any listener is told.
    touch();
    final List<SunshineListener> list = getListeners5();
    for (SunshineListener l : list) {
      l.onGageChanged(text);
    }
  }
  
  /**
   * Computes this element's shortwave radiation series for the whole run,
   * reading the sunshine hours gage once per day.
   */
  @Override public void applyProject(AbstractComputeRun project) {
    RadiationParams model = getRadiationModel();
    LocalDateTime end = project.getEndTime();
    TimeStep time = TimeStep.startOf(project);
    //simulate the condition of a date change.
    LocalDate wtd = time.getDate().minusDays(1);
    // Because wtd starts one day before the first step's date, the first step always reads the
    // gage; after that a read happens only when a step's date differs from the last one read. With
    // hourly steps from midnight, steps 0, 24 and 48 read it. The loop ends once a step's time is
    // no longer before the run end.
    while ( time.getTime().isBefore(end) ) {
      if ( ! wtd.isEqual(time.getDate()) ) {
        onUpdate(time); //read the time series gage value
        wtd = time.getDate();
      }
      double value = RadiationCalc.computeShortwave(time, model);

      getShortWaveSeries().setEndValue(time, value);
      time = time.next();
    }
    // flush is called once, after every step has been stored.
    getShortWaveSeries().flush();
  }

  @Override public double getShortWaveValue(TimeStep time) {
    return getShortWaveSeries().getEndValue(time);
  }

  /**
   * Returns a new empty set on each call, so this method reports no stations.
   */
  @Override public Collection getStations() {
    return this.createStationSet();
  }

}
