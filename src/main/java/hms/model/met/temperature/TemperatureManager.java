/*
 * Gage temperature method for a meteorologic model: it creates a TemperatureGage for each met
 * record and loads each gage's data for the run. Per-element queries look up the component named
 * after the element's subbasin, read the value from it, and apply the element's adjustment when it
 * is not NaN. The array forms call the single-element form for each element. A deprecated
 * manager-level lapse rate method is read from parameters, and reset copies a fixed lapse rate
 * into gages that have none.
 */
package hms.model.met.temperature;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.util.ParameterLine;
import hms.model.SpatialElement;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.gage.GageType;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.TemperatureSource;
import hms.model.project.AbstractComputeRun;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>Gage temperature method. It creates a {@link TemperatureGage} for each
 * met record and answers temperature queries per element, applying the
 * element's adjustment where one is set.</p>
 */
public class TemperatureManager extends AirTemperatureMethod implements TemperatureSource {

  /**
   * Starts as a no-lapse-rate method, is replaced by setLapseRateMethod while parsing, and is
   * pushed into the gages by reset.
   */
  @Deprecated
  private LapseRateMethodBase lapseRateMethod;

  TemperatureManager(MeteorologicModel model) {
    super(model);
    this.lapseRateMethod = new NoLapseRateMethod(null);
  }

  TemperatureManager(TemperatureManager original, MeteorologicModel model) {
    super(original, model);
    // The copy gets its own lapse rate method from copyFor rather than sharing the original's
    // instance.
    this.lapseRateMethod = original.lapseRateMethod.copyFor(null);
  }

  @Override
  public TemperatureMethod getTemperatureType() {
    return TemperatureMethod.GAGE_TEMPERATURE;
  }

  @Override
  public boolean isGageBased() {
    return true;
  }

  @Override
  public synchronized MetDataSource createComponent(MetRecord record) {
    // Each new gage is built with this method's step count.
    return new TemperatureGage(record, this.getStepCount());
  }

  @Override
  public synchronized MetDataSource copyComponent(MetDataSource original, MetRecord record) {
    // The cast requires that original was created by this method; the copy takes the new record's
    // name.
    TemperatureGage copy = new TemperatureGage((TemperatureGage) original, record);

    copy.setName(record.getName());
    return copy;
  }

  @Override
  public int countWarnings(List<? extends MetRecord> members) {
    int count = 0;
    // Only the base class's warnings are counted.
    count += super.countWarnings(members);
    return count;
  }

  @Override
  public void updateFromBasins(List<? extends MetRecord> members,
                           String name,
                           Set<Measure> measures) {
    // Nothing is loaded when the simulation start is after the latest time of all members;
    // otherwise each member is checked on its own and loaded only when the start is not after its
    // latest time.
    AbstractComputeRun run = this.getRun();
    ZonedDateTime start = run.getSimStart();

    if (start != null) {
      if (start.isAfter(latestTimeOf(members))) {
        return;
      }
    }

    List<MetRecord> scratch = new ArrayList<>();

    for (MetRecord member : members) {
      scratch.clear();
      // scratch holds just the current member, so latestTimeOf can be asked per member.
      scratch.add(member);

      if (start != null) {
        if (start.isAfter(latestTimeOf(scratch))) {
          continue;
        }
      }
      // Each member's temperature model must be a TemperatureGage; the thread yields after each
      // load.
      TemperatureGage tgage = (TemperatureGage) member.getTemperatureModel();
      tgage.loadGageData(run);
      Thread.yield();
    }
  }

  @Override
  public double getTemperature(SpatialElement element, TimeStep ts) {
    // Looks up the component named after the element's subbasin; a missing one posts 24251 and
    // throws. The minimum, maximum and daily average lookups use 24252, 24253 and 24254.
    String subbasin = element.getSubbasin().getName();
    MetDataSource source = this.findByName(subbasin);

    if (source == null) {
      Object[] args = new Object[1];
      args[0] = subbasin;
      this.postMessage(24251, args,
              ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      throw new ModelException();
    }
    double temp = source.getTemperature(ts);
    double adjustment = element.getAdjustment();

    // A NaN adjustment means none is set; otherwise the gage applies it, passing its own minimum
    // limit.
    if (!Double.isNaN(adjustment)) {
      TemperatureGage gage = (TemperatureGage) source;
      temp = gage.applyAdjustment(ts, temp, adjustment, gage.getMinLimit());
    }
    return temp;
  }

  @Override
  public double[] getTemperatures(SpatialElement[] element, TimeStep ts) {
    double[] values = new double[element.length];
    // Every slot is either overwritten or the loop throws, so a failing element propagates its
    // exception and no partial array is returned.
    Arrays.fill(values, Double.NaN);
    for (int i = 0; i < element.length; i++) {
      values[i] = this.getTemperature(element[i], ts);
    }
    return values;
  }

  @Override
  public double getMinTemperature(SpatialElement element, TimeStep ts) {
    String subbasin = element.getSubbasin().getName();
    MetDataSource source = this.findByName(subbasin);

    if (source == null) {
      Object[] args = new Object[1];
      args[0] = subbasin;
      this.postMessage(24252, args,
              ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      throw new ModelException();
    }
    // The daily minimum is adjusted in the same way as the instantaneous temperature.
    double temp = source.getMinTemperature(ts);
    double adjustment = element.getAdjustment();

    if (!Double.isNaN(adjustment)) {
      TemperatureGage gage = (TemperatureGage) source;
      temp = gage.applyAdjustment(ts, temp, adjustment, gage.getMinLimit());
    }
    return temp;
  }

  @Override
  public double[] getMinTemperatures(SpatialElement[] element, TimeStep ts) {
    double[] values = new double[element.length];
    Arrays.fill(values, Double.NaN);
    for (int i = 0; i < element.length; i++) {
      values[i] = this.getMinTemperature(element[i], ts);
    }
    return values;
  }

  @Override
  public double getMaxTemperature(SpatialElement element, TimeStep ts) {
    String subbasin = element.getSubbasin().getName();
    MetDataSource source = this.findByName(subbasin);

    if (source == null) {
      Object[] args = new Object[1];
      args[0] = subbasin;
      this.postMessage(24253, args,
              ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      throw new ModelException();
    }
    // The daily maximum is adjusted in the same way as the instantaneous temperature.
    double temp = source.getMaxTemperature(ts);
    double adjustment = element.getAdjustment();

    if (!Double.isNaN(adjustment)) {
      TemperatureGage gage = (TemperatureGage) source;
      temp = gage.applyAdjustment(ts, temp, adjustment, gage.getMinLimit());
    }
    return temp;
  }

  @Override
  public double[] getMaxTemperatures(SpatialElement[] element, TimeStep ts) {
    double[] values = new double[element.length];
    Arrays.fill(values, Double.NaN);
    for (int i = 0; i < element.length; i++) {
      values[i] = this.getMaxTemperature(element[i], ts);
    }
    return values;
  }

  @Override
  public double getDailyAverage(SpatialElement element, TimeStep ts) {
    String subbasin = element.getSubbasin().getName();
    MetDataSource source = this.findByName(subbasin);

    if (source == null) {
      Object[] args = new Object[1];
      args[0] = subbasin;
      this.postMessage(24254, args,
              ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      throw new ModelException();
    }
    // The daily mean comes from the gage's daily series and is adjusted like the other values.
    double temp = source.getDailyValue(ts);
    double adjustment = element.getAdjustment();

    if (!Double.isNaN(adjustment)) {
      TemperatureGage gage = (TemperatureGage) source;
      temp = gage.applyAdjustment(ts, temp, adjustment, gage.getMinLimit());
    }
    return temp;
  }

  @Override
  public double[] getDailyAverages(SpatialElement[] element, TimeStep ts) {
    double[] values = new double[element.length];
    Arrays.fill(values, Double.NaN);
    for (int i = 0; i < element.length; i++) {
      values[i] = this.getDailyAverage(element[i], ts);
    }
    return values;
  }

  @Deprecated
  private LapseRateMethodBase getLapseRateMethod() {
    return this.lapseRateMethod;
  }

  @Deprecated
  public void setLapseRateMethod(LapseRateType type) {
    // Asking for the current type keeps the existing instance and its values; a different type
    // fires a change on the old method and replaces it with a new default instance.
    if (this.lapseRateMethod != null) {
      if (this.lapseRateMethod.getType().equals(type)) {
        return;
      }
      this.lapseRateMethod.fireChanged();
      this.lapseRateMethod = null;
    }
    this.lapseRateMethod = createLapseRateMethod(type);
  }

  @Deprecated
  private LapseRateMethodBase createLapseRateMethod(LapseRateType type) {
    LapseRateMethodBase method;

    // Only FIXED and NO_LAPSE_RATE are built; any other type throws IllegalArgumentException.
    switch (type) {
      case FIXED:
        method = new FixedLapseRateMethod(null);
        break;
      case NO_LAPSE_RATE:
        method = new NoLapseRateMethod(null);
        break;
      default:
        throw new IllegalArgumentException("Unknown lapse rate method : " + type);
    }
    return method;
  }

  @Override
  public void reset() {
    // Acts only when this method's lapse rate is FIXED. It then copies the fixed value to each
    // gage whose own method is NO_LAPSE_RATE, while gages that already have a fixed rate keep
    // their own value.
    LapseRateType type = this.getLapseRateMethod().getType();

    if (type.equals(LapseRateType.FIXED)) {
      HecDouble hd = ((FixedLapseRateMethod) this.getLapseRateMethod()).getFixedValue().toHecDouble();
      for (MetComponent member : this.getModel().getComponents(this.getDataSource())) {
        TemperatureGage gage = (TemperatureGage) member;

        if (gage.getLapseRateMethod().getType().equals(LapseRateType.NO_LAPSE_RATE)) {
          gage.setLapseRateMethod(type);
          ((FixedLapseRateMethod) gage.getLapseRateMethod()).setFixedValue(hd);
        }
      }
    }
  }

  @Override
  public void setInterval(int timeInterval) {
  }

  @Override
  public void onEvent(DataChangeSet event) {
  }

  @Override
  public void readParametersEx(List<ParameterLine> lines) {
    // Parsing is off while lines are read and is turned on again at the end. The common lines are
    // read first, then this method's own keys until the End line, which is consumed.
    this.setParsing(false);
    this.readCommon(lines);

    ParameterLine line;
    Iterator<ParameterLine> iter = lines.iterator();

    while (iter.hasNext()) {
      line = iter.next();
      if (line.done) {
        continue;
      }
      if (line.key.equalsIgnoreCase("AirTemperatureParameters")) {
        line.done = true;
        continue;
      }
      if (line.key.equalsIgnoreCase("LapseRateMethod")) {
        // The lapse rate type is set first so that the new method reads its own lines from the
        // same list.
        this.setLapseRateMethod(LapseRateType.fromName(line.value));
        line.done = true;
        this.getLapseRateMethod().apply(lines);
        continue;
      }
      // this should be the last line written in the file.
      if (line.key.equalsIgnoreCase("End")) {
        line.done = true;
        break;
      }
    }// for each line remaining
    this.setParsing(true);
  }

  @Override
  public synchronized int writeReport(PrintWriter writer) {
    super.writeReport(writer);
    // After the base report content, the report closes with an End line.
    writer.println("End:");
    return 0;
  }

  @Override
  public GageType getType() {
    return GageType.TEMPERATURE_GAGE;
  }
}
