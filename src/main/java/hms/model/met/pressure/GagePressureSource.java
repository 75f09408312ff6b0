/*
 * Holds one record's air pressure drawn from a named gage. The gage name is guarded by the
 * inherited lock, and setName, applyChange and loadRecords all route through setName. setName
 * finds the gage again in the gage store, swaps the GagePressureListener, and tells the record and
 * the pressure listeners of the new name. loadSeries reads the gage values for a compute run into
 * the managed series, and getValue then returns each step's end value. validate reports an empty
 * or unknown gage name, or a gage series that reports errors.
 */
package hms.model.met.pressure;

import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.SimulationMessageProcessor;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.gage.SeriesSource;
import hms.model.met.MetListener;
import hms.model.met.GageSource;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class GagePressureSource extends PressureSourceBase implements GageSource
{
  /**
   * Gage name as entered; empty means none chosen. gageSeries and listener follow it through
   * updateSeries.
   */
  private String gageName;
  private SeriesRecord gageSeries;
  private GagePressureListener listener;

  public GagePressureSource(MetRecord rec, int idx)
  {
    super(rec, idx);
    this.gageName = "";
    this.gageSeries = null;
    this.listener = null;
  }

  public GagePressureSource(GagePressureSource aSrc, MetRecord rec)
  {
    super(aSrc, rec);
    // The copy uses the same gage and registers its own listener on it.
    this.gageName = aSrc.getName();
    this.gageSeries = null;
    this.listener = null;
    this.updateSeries(this.gageName);
  }

  SeriesSource findSeries(String name)
  {
    SeriesSource sourceSeries = DataStore.getGageStore().getGageInfo(name, GageType.AIR_PRESSURE);
    return sourceSeries;
  }

  @Override
  public PressureMethod getType()
  {
    return PressureMethod.GAGE_PRESSURE;
  }

  @Override
  public int validate()
  {
    // An empty or null name adds one to the base count, and an unknown gage adds one. A found gage
    // adds whatever positive count getDataType2 reports.
    int errCnt = super.validate();
    String name = this.getName();
    SeriesSource gageSeries;
    int gageErrCnt;

    //Test for gage series name missing, bad
    if (name == null || name.length() == 0)
    {
      Object[] args =
      { this.getDisplayName() };
      this.postMessage(24850, args, ErrorLevel.ERROR,
                       ErrorDestination.DISPLAYLIST);
      ++errCnt;
    }
    else
    {
      //Test for Bad Gage Name in list
      gageSeries = this.findSeries(name);
      if (gageSeries == null) {
        Object[] args =
        { name };
        this.postMessage(24851, args, ErrorLevel.ERROR,
                         ErrorDestination.DISPLAYLIST);
        ++errCnt;
      } else {
        //Count errors reported by the gage series
        gageErrCnt = gageSeries.getDataType2();
        if (gageErrCnt > 0) {
          Object[] args =
          { this.getDisplayName() };
          this.postMessage(24852, args, ErrorLevel.ERROR,
                           ErrorDestination.DISPLAYLIST);
          errCnt += gageErrCnt;
        }
      }
    }
    return errCnt;
  }

  public void loadSeries(AbstractComputeRun runData)
  {
    String gageID = this.getName();
    // The gage is looked up again on each load, so the current name is always the one read.
    SeriesSource gageSeries = this.findSeries(gageID);
    int interval = runData.getInterval();
    // Reading starts one interval after the run start. With a 15 minute interval and a 00:00
    // start, the first value belongs to 00:15, the end of the first step that getValue reads.
    LocalDateTime startTime = runData.getStartTime().plusMinutes(interval);
    LocalDateTime endTime = runData.getEndTime();
    doubleArrayContainer holder = new doubleArrayContainer();
    gageSeries.readValues(startTime, endTime, interval,
                          2, 1, holder);
    // A nonzero position from validateValues stops the load. Message 24801 goes to the display
    // list with the gage, the source and the position, and the same text is thrown in a
    // ModelException.
    int badPos = StringUtil.validateValues(holder.array);
    if (badPos != 0) {
      Object[] args =
      { gageID, this.getDisplayName(), Integer.toString(badPos) };
      this.postMessage(24801, args, ErrorLevel.ERROR,
                       ErrorDestination.DISPLAYLIST);
      String errMsg = SimulationMessageProcessor.getMessage(24801, args);
      throw new ModelException(errMsg);
    }
    // The values reach the managed series only after all of them have passed the check.
    this.getManagedSeries().setValues(holder.array);
    this.getManagedSeries().flush();
  }

  @Override
  public double getValue(TimeStep tStep)
  {
    return this.getManagedSeries().getEndValue(tStep);
  }

  @Override
  double getSeriesValue()
  {
    // The gage is found by name on each call, and the value comes from the first set of its data
    // set.
    SeriesSource src = this.findSeries(this.getName());
    return DataStore.getGageStore()
      .findGage(src.getName(), src.getType())
      .getDataSet()
      .getFirstSet()
      .value();
  }

  @Override
  public String getName()
  {
    String name = "";
    // The name is read under the same lock that setName holds while changing it.
    this.lock.lock();
    try {
      name = this.gageName;
    } finally {
      this.lock.unlock();
    }
    return name;
  }

  @Override
  public void setName(String string)
  {
    boolean changed = false;

    String gageId = "";
    this.lock.lock();
    try {
      // A name that matches the current one under the path matcher is no change. The return still
      // runs the finally block, but changed stays false, so nothing is propagated. A null on
      // either side always counts as a change.
      if (this.gageName != null && string != null) {
        if (DataPaths.pathMatcher().equals(this.gageName, string))
          return;
      }
      this.gageName = string;
      // Clearing gageSeries first means an unknown name leaves it null and no listener attached.
      this.gageSeries = null;
      this.updateSeries(this.gageName);
      changed = true;
      gageId = this.gageName;
    } finally {
      this.lock.unlock();
      // Propagation runs after the unlock, so the record and listener callbacks run without this
      // lock held.
      if (changed)
        this.propagateName(gageId);
    }
  }

  private void updateSeries(String gageName)
  {
    // The old listener is detached before a new one is made, so this source keeps at most one
    // listener.
    if (this.listener != null) {
      this.listener.detach();
      this.listener = null;
    }
    if (gageName != null && gageName.length() > 0) {
      SeriesSource rec = this.findSeries(gageName);
      if (rec != null) {
        this.gageSeries = DataStore.getGageStore().findGage(rec.getName(), rec.getType());
        this.listener = new GagePressureListener(this, this.gageSeries);
      }
    }
  }

  @Override
  public int applyChange(String oldName, String newName, GageType gageType)
  {
    int fixCount = super.applyChange(oldName, newName, gageType);
    // Only air pressure gage changes matter. A rename of the current gage, compared by the path
    // matcher, moves this source to the new name, or an empty new name clears it, and each match
    // adds one. newName must not be null.
    if (gageType.equals(GageType.AIR_PRESSURE)) {
      if (DataPaths.pathMatcher().equals(oldName, this.getName())) {
        if (newName.length() > 0)
          this.setName(newName);
        else
          this.setName("");
        ++fixCount;
      }
    }
    return fixCount;
  }

  @Override
  public void loadRecords(List<ParameterLine> lineList)
  {
    this.setTemporary(false);
    // Lines through EndAtmosphericPressure are marked done, with PressureGageName setting the
    // gage. The whole list then goes to the base class.
    for (ParameterLine lineRec : lineList) {
      if (lineRec.done)
        continue;
      if (lineRec.key.equalsIgnoreCase("PressureGageName")) {
        this.setName(lineRec.value);
        lineRec.done = true;
      } else if (lineRec.key.equalsIgnoreCase("EndAtmosphericPressure")) {
        lineRec.done = true;
        break;
      }
    }
    super.loadRecords(lineList);
  }

  @Override
  synchronized public int writeRecords(PrintWriter writer)
  {
    super.writeRecords(writer);
    String name = this.getName();
    if (name != null && name.length() > 0)
      writer.println("     Pressure Gage Name: " + name);
    writer.println("     End Atmospheric Pressure: ");
    return 0;
  }

  @Override
  public void setSeries(String aPart, String bPart, String fPart)
  {
    // The third pathname part is always the default part.
    this.getManagedSeries().setPathnameParts(aPart, bPart, DataPaths.getDefaultPart(), fPart);
  }

  @Override
  public void fillWindow(LocalDateTime start, LocalDateTime end, int interval)
  {
    this.getManagedSeries().setTimeWindow(start, end, interval);
  }

  @Override
  public List<HmsTimeSeries> getTimeSeries(String context)
  {
    List<HmsTimeSeries> items = new ArrayList<HmsTimeSeries>();
    HmsTimeSeries series = this.getManagedSeries().getWindowedSeries();
    // The list is empty when no windowed series exists.
    if (series != null)
      items.add(series);
    return items;
  }

  @Override
  public List<SeriesDescriptor> getDataTypes()
  {
    List<SeriesDescriptor> items = new ArrayList<>();
    SeriesDescriptor d = SeriesDescriptor.of(SeriesType.AIR_PRESSURE);
    items.add(d);
    return items;
  }

  synchronized private List<PressureSourceListener> getEpsilonListeners()
  {
    // The filtered members go into a new list, so propagateName iterates them outside this
    // synchronized method.
    List<PressureSourceListener> members = new ArrayList<>();
    for (MetListener mem: this.getListeners()) {
      if (mem instanceof PressureSourceListener)
        members.add((PressureSourceListener) mem);
    }
    return members;
  }

  private void propagateName(String newGageName)
  {
    // The cache is cleared and the record updated before any listener is told of the new gage
    // name.
    this.invalidateCache();
    this.getRecord().setGageName(newGageName);
    List<PressureSourceListener> members = this.getEpsilonListeners();
    for (PressureSourceListener mem: members)
      mem.onGageChanged(newGageName);
  }

  @Override
  public void setSourceName(String name)
  {
    this.setName(name);
  }

  @Override
  public String getSourceName()
  {
    return this.getName();
  }

  @Override
  public GageType getDataType()
  {
    return GageType.AIR_PRESSURE;
  }
}
