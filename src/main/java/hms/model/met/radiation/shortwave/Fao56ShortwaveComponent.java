/*
 * Holds the time zone meridian angle for the sunshine-hours shortwave method, and creates,
 * configures and runs one SunshineHoursShortwave per meteorologic record. The meridian is read
 * from a TimeZoneMeridian parameter line, checked in validateAll and written by writeSummary. It
 * is set as the base value of each element when the element is created and again in updateAll.
 * processRecords then has each element compute its series for the current run, and computeValue
 * later finds the element by basin name to return one step's value. Parameter changes are passed
 * to members that are ShortwaveParameterListener instances.
 */
package hms.model.met.radiation.shortwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.geo.Angle;
import hms.geo.AngleOwner;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.met.Measure;
import hms.model.met.MetGroupMember;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
* This class computes shortwave radiation.
*/
public class Fao56ShortwaveComponent extends ShortwaveMethod
    implements AngleOwner {

  /** Time zone meridian used to compute shortwave radiation.*/
  private final Angle parameters;

  Fao56ShortwaveComponent(MeteorologicModel model) {
    super(model);
    parameters = new Angle(this);
  }

  /**
   * The new angle is built with the other component's meridian angle passed in, unlike the plain
   * constructor.
   */
  Fao56ShortwaveComponent(Fao56ShortwaveComponent cmp, MeteorologicModel model) {
    super(cmp, model);
    parameters = new Angle(this, cmp.getShortwaveStations());
  }

  @Override public void dispose3() {
    super.dispose3();
  }

  @Override public ShortwaveMethodType getMethod() {
    return ShortwaveMethodType.FAO_56_SORTWAVE;
  }

  @Override public boolean isSupported() {
    return true;
  }

  @Override
  public int validateAll(List<? extends MetRecord> listeners) {
    int errorCount = 0;
    // Each of two checks on the meridian adds one error: 24980 when it has no value, and 24981
    // when it lies outside -180 to 180 degrees. For example, 200 gives one error. The count from
    // the superclass checks is added after them.
    Angle parameters = getShortwaveStations();
    if ( ! parameters.hasValue() ) {
      postMessage(24980, new Object[1],ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    } else {
      double value = parameters.getDegrees();
      if ( ( value < -180 ) || (value > 180) ) {
        postMessage(24981, new Object[1],ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++errorCount;
      }
    }
    errorCount += super.validateAll(listeners);
    return errorCount;
  }

  @Override
  public void updateAll(List<? extends MetRecord> listeners) {
    super.updateAll(listeners);
    // The meridian is read once and set as the base value on every record whose shortwave element
    // is a SunshineHoursShortwave. Records of any other kind are left alone.
    double value = getShortwaveStations().getDegrees();

    for ( MetRecord element : listeners) {
      if ( element.getShortwaveRadiation() instanceof SunshineHoursShortwave sunshine) {
        sunshine.setBaseValue(value);
      }
    }
  }

  @Override
  public final Set<Measure> latestDataTime() {
    // Always an empty set, so this method reports no measures.
    return Collections.<Measure>emptySet();
  }

  @Override
  public void processRecords(
      List<? extends MetRecord> listeners, String extant, Set<Measure> tsType) {
    AbstractComputeRun run = getComputeRun();   //cache the current run
    // The run's simulation start is the cutoff. When it is null, no record is skipped.
    ZonedDateTime cutoffTime = run.getSimStart();
    //if the start date is later than the end date of the times series,
    //then do not compute any radiation values.
    if ( (cutoffTime != null) && cutoffTime.isAfter(computeTime(listeners)) ) {
      return;
    }
    // One list is reused so computeTime can be asked about each record alone. A record whose time
    // falls before the cutoff is skipped, and later records still run.
    List<MetRecord> parameters2 = new ArrayList<>();
    for ( MetRecord element : listeners) {
      parameters2.clear();
      parameters2.add(element);
      if ( (cutoffTime != null) && cutoffTime.isAfter(computeTime(parameters2)) ) {
        continue;
      }
      // The cast holds for elements made by createElement, since both versions only build
      // SunshineHoursShortwave.
      SunshineHoursShortwave sm = (SunshineHoursShortwave)element.getShortwaveRadiation();
      sm.applyProject(run);
      // Yields between records to give other threads a turn during a long compute.
      Thread.yield();
    }
  }

  @Override public void setTimeStep(int time) {
    //no reading of gages to do in this method.
  }

  @Override
  public ShortwaveRadiationBase createElement(MetRecord host) {
    SunshineHoursShortwave sm = new SunshineHoursShortwave(host, getIntervalMinutes());
    // New and copied models take this method's meridian; updateAll sets it again before a run.
    sm.setBaseValue(getShortwaveStations().getDegrees());
    return sm;
  }

  @Override
  public ShortwaveRadiationBase createElement(
      ShortwaveRadiationBase other, MetRecord host) {
    SunshineHoursShortwave sm = new SunshineHoursShortwave(
        (SunshineHoursShortwave)other, host);
    sm.setBaseValue(getShortwaveStations().getDegrees());
    return sm;
  }

  @Override public void readParameters(List<ParameterLine> parameters) {
    // Notifying is turned off while parameters are read and turned back on afterwards. Lines
    // already marked done are skipped, and reading stops at the first End.
    setNotifying(false);
    applyProperties(parameters);
    for (ParameterLine aParameter : parameters) {
      if (aParameter.done) {
        continue;
      }
      if (aParameter.key.equalsIgnoreCase("TimeZoneMeridian")) {
        // The value is taken as degrees and stored in the meridian angle.
        double value = Double.parseDouble(aParameter.value);
        getShortwaveStations().setDegrees(value);
        aParameter.done = true;
      } else if (aParameter.key.equalsIgnoreCase("End")) {
        aParameter.done = true;
        break;
      }
    }
    setNotifying(true);
  }

  @Override public void collectItems(DataChangeSet info) { }

  @Override public int writeSummary(PrintWriter out) {
    super.writeSummary(out);
    // The summary ends with the meridian line and End:, and always returns 0.
    out.println("     Time Zone Meridian: " + getShortwaveStations().getDegrees());
    out.println("End:");
    return 0;
  }

  /**
   * Returns the meridian angle itself, so callers that set degrees on it change this component's
   * meridian directly, as readParameters does.
   */
  public synchronized Angle getShortwaveStations() {
    return parameters;
  }

  private List<ShortwaveParameterListener> getListeners4() {
    // Copies the matching members while holding the lock on members, so the listeners are called
    // afterwards without that lock.
    List<ShortwaveParameterListener> result = new ArrayList<>();
    synchronized (members) {
      for ( MetGroupMember l : members ) {
        if ( l instanceof ShortwaveParameterListener ) {
          result.add((ShortwaveParameterListener)l);
        }
      }
    }
    return result;
  }

  @Override public void onParametersChanged() {
    notifyListeners(getShortwaveStations());
  }

  /**
   * Notifies the listeners that the parameters have changed.
   * @param parameters The parameters.
   */
  private void notifyListeners(final Angle parameters) {
    List<ShortwaveParameterListener> list = getListeners4();
    for (ShortwaveParameterListener listener : list) {
      listener.onParameters(parameters);
    }
  }

  @Override public double computeValue(SpatialElement element2, TimeStep time) {
    // The element is found by the basin name of the spatial element. With no match the result is
    // NaN.
    ShortwaveRadiationBase model = findElement(element2.getBasin().getName());
    return ( model != null ) ? model.getShortWaveValue(time) : Double.NaN;
  }

}
