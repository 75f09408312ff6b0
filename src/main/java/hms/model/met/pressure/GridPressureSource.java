/*
 * Supplies air pressure from a named gridded data set to the records of the meteorologic model.
 * computeAll walks the run's time steps, reads the grid for each step shifted by timeStepOffset,
 * and writes one value per selected record into that record's series. getPressure and getPressures
 * read cells on demand through the same cached grid and per-element cache. The grid name and time
 * averaging are kept here, and changing either notifies the GridPressureChild members. The name is
 * guarded by lock, while the index reader and grid are rebuilt when they no longer match.
 */
package hms.model.met.pressure;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.grid.FloatGrid;
import hms.model.SpatialElement;
import hms.model.GeometryIndexCache;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.ModelConfig;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridDataSet;
import hms.model.data.grid.timing.GridTimeMode;
import hms.model.data.grid.timing.TimeSeriesDataType;
import hms.model.met.Measure;
import hms.model.met.MetGroupMember;
import hms.model.met.MetInput;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class GridPressureSource
    extends PressureModel
    implements MetInput
{
  /**
   * Values per element for the grid in cachedGrid. The map is cleared whenever a new grid is
   * cached and on reset.
   */
  private final Map<SpatialElement, Double> valueCache = new HashMap<>();
  private GridTimeMode averaging;
  /**
   * Shift applied to every step before a grid is fetched; setFromRecords sets it from
   * getStepCount.
   */
  private int timeStepOffset;
  /**
   * Grid index lookups for the current grid definition. It is volatile so a reader built on one
   * thread is seen by others.
   */
  private volatile GeometryIndexCache cachedReader;
  /**
   * Last grid read, tagged with the unshifted step's start and end so later calls for the same
   * step reuse it.
   */
  private ModelConfig cachedGrid;
  private String gridName;
  final private ReentrantLock lock;
  private GridPressureListener gridListener;

  GridPressureSource(MeteorologicModel model)
  {
    super(model);
    this.lock = new ReentrantLock();
    this.gridName = "";
    this.gridListener = null;
    // Averaging starts as NONE until loadRecords or setAveraging sets it.
    this.averaging = GridTimeMode.of(TimeSeriesDataType.NONE);
  }

  GridPressureSource(GridPressureSource other, MeteorologicModel model)
  {
    super(other, model);
    this.lock = new ReentrantLock();
    // The copy watches the same grid name with its own listener and takes the same averaging
    // value.
    this.gridName = other.getGridName();
    this.updateListener(this.gridName);
    this.averaging = other.averaging;
  }

  @Override
  public void reset()
  {
    super.reset();
    if (this.cachedReader != null)
      this.cachedReader.invalidate();
    this.valueCache.clear();
  }

  @Override
  public PressureMethod getType()
  {
    return PressureMethod.GRID_PRESSURE;
  }

  @Override
  public boolean isGageBased()
  {
    return false;
  }

  @Override
  public boolean isGridBased()
  {
    return true;
  }

  @Override
  public PressureSourceBase createSource(MetRecord rec)
  {
    // Each new series takes this model's display name.
    PressureSourceBase src = new GridPressureSeries(rec, this.getNextIndex());
    src.setDisplayName(this.getDisplayName());
    return src;
  }

  @Override
  public PressureSourceBase copySource(PressureSourceBase source, MetRecord rec)
  {
    PressureSourceBase src = new GridPressureSeries(source, rec);
    // The copy is named after the record it now belongs to.
    src.setSourceName(rec.getName());
    return src;
  }

  @Override
  public int validate(List<? extends MetRecord> records)
  {
    String name;
    int errCnt = 0;
    name = this.getGridName();
    GridDataSet series;
    // A missing grid name counts as an error only when the model is coupled legacy; otherwise it
    // is a warning and the count is unchanged. An unknown grid adds one, and an invalid grid posts
    // its reason and then adds one. The base count is added last.
    if (name == null || name.length() == 0)
    {
      Object[] args =
      { };
      if (this.isRequired())
      {
        ++errCnt;
        this.postMessage(24900, args, ErrorLevel.ERROR,
                         ErrorDestination.DISPLAYLIST);
      } else
        this.postMessage(24900, args, ErrorLevel.WARNING,
                         ErrorDestination.DISPLAYLIST);
    } else {
      series = this.getGridSeries();
      if (series == null)
      {
        ++errCnt;
        Object[] args =
        { name };
        this.postMessage(24901, args, ErrorLevel.ERROR,
                         ErrorDestination.DISPLAYLIST);
      } else if (!series.isValid()) {
        this.postText(series.getReason(), ErrorDestination.DISPLAYLIST);
        ++errCnt;
        Object[] args =
        { name };
        this.postMessage(24902, args, ErrorLevel.ERROR,
                         ErrorDestination.DISPLAYLIST);
      }
    }
    return errCnt + super.validate(records);
  }

  private boolean isRequired()
  {
    return this.getModel().isCoupledLegacy();
  }

  @Override
  public void setFromRecords(List<? extends MetRecord> records)
  {
    super.setFromRecords(records);
    // The averaging offset is fixed here, before computeAll applies it to every step.
    this.timeStepOffset = this.getStepCount();
    this.refreshTimeStep();
  }

  @Override
  public void computeAll(List<? extends MetRecord> recList, String name,
                         Set<Measure> measures)
  {
    List<MetRecord> workList;
    // Every record is worked when the requested measures include this model's measure; otherwise
    // selectRecords chooses them.
    if (measures.contains(this.getMeasure()))
      workList = new ArrayList<>(recList);
    else
      workList = this.selectRecords(recList);
    if (workList.isEmpty())
      return;

    AbstractComputeRun run = this.getComputeRun();
    ZonedDateTime start = run.getSimStart();
    if (start != null && start.isAfter(this.latestTime(workList)))
      return;
    List<FillActions> actionList = new ArrayList<>();
    List<MetRecord> singleList = new ArrayList<>();
    for (MetRecord rec: workList)
    {
      singleList.clear();
      singleList.add(rec);
      // Records whose latest time is before the simulation start are skipped, as in the whole-list
      // test above.
      if (start != null && start.isAfter(this.latestTime(singleList)))
        continue;
      // collectData gives the entries to combine for the record. An empty list means the record's
      // own element is read directly.
      List collection = this.collectData(rec, 24903);
      actionList.add(new FillActions(rec.getPressureModel(), collection));
    }
    GridDataSet series = this.getGridSeries();
    LocalDateTime endTime = run.getEndTime();
    TimeStep thisStep = TimeStep.of(run);
    while (thisStep.getStart().isBefore(endTime))
    {
      // The grid is read for the shifted step but tagged and written under the unshifted step, so
      // getGrid reuses it for that same step.
      TimeStep realStep = thisStep.offset(this.timeStepOffset);
      FloatGrid grid = series.getGrid(realStep.getStart(), realStep.getEnd(), 2);
      if (grid != null)
      {
        // A new grid makes every cached element value stale.
        this.valueCache.clear();
        this.cachedGrid = ModelConfig.builder()
            .grid(grid)
            .start(thisStep.getStart())
            .end(thisStep.getEnd())
            .build();
        for (FillActions action: actionList)
        {
          double val;
          if (!action.entries.isEmpty()) {
            double[] vals = new double[action.entries.size()];
            for (int i = 0; i < action.entries.size(); ++i)
            {
              int[] locIdx = this.getGridReader().getIndices(action.entries.get(i).getElement());
              vals[i] = this.cachedGrid.valueAt(locIdx);
            }
            // Each entry's element is read from the same grid, and combineEntries merges those
            // values into the record's one value.
            val = this.combineEntries(action.entries, vals).getValue();
          } else {
            SpatialElement element = action.source.getRecord().getElement();
            // Without entries, an element that is not grid-backed is not read. Error 24904 is
            // posted and -Float.MAX_VALUE is stored for the step.
            if (!element.isGridBacked())
            {
              Object[] args = { element.getRef().getName() };
              this.postMessage(24904, args, ErrorLevel.ERROR,
                               ErrorDestination.DISPLAYLIST);
              action.source.getManagedSeries()
                  .setEndValue(thisStep, -Float.MAX_VALUE);
              continue;
            }
            int[] locIdx = this.getGridReader().getIndices(element);
            val = this.cachedGrid.valueAt(locIdx);
          }
          action.source.getManagedSeries().setEndValue(thisStep, val);
        }
      } else {
        // With no grid for the step, every record gets -Float.MAX_VALUE for it.
        for (FillActions action: actionList)
        {
          action.source.getManagedSeries()
              .setEndValue(thisStep, -Float.MAX_VALUE);
        }
      }
      thisStep = thisStep.next();
    }
    // Series are flushed after the last step, and only those holding results are marked dirty.
    for (FillActions action: actionList)
    {
      action.source.getManagedSeries().flush();
      if (action.source.getManagedSeries().hasResults())
        action.source.setDirty(true);
    }
  }

  @Override
  public double getPressure(SpatialElement element, TimeStep step)
  {
    PressureSourceBase source = this.getSourceFor(element.getRef().getName());
    ModelConfig grid;
    double result;
    // Gage-backed elements whose source uses its series value bypass the grid and are not cached
    // here. Every other element reads its grid cell once per step, since getGrid clears the cache
    // when the step changes.
    if (element.isGageBacked() && source.usesSeriesValue())
      result = source.getValue(step);
    else {
      grid = this.getGrid(step);
      if (this.valueCache.containsKey(element))
        result = this.valueCache.get(element);
      else {
        int[] idx = this.getGridReader().getIndices(element);
        result = grid.valueAt(idx);
        this.valueCache.put(element, result);
      }
    }
    return result;
  }

  @Override
  public double[] getPressures(SpatialElement[] elements, TimeStep step)
  {
    double[] values = new double[elements.length];
    Arrays.fill(values, Double.NaN);
    PressureSourceBase source;
    // getGrid runs first, so a step change clears the cache before it is consulted. Unlike in
    // getPressure, series values are cached too.
    ModelConfig grid = this.getGrid(step);
    for (int i = 0; i < elements.length; ++i)
    {
      SpatialElement element = elements[i];
      if (this.valueCache.containsKey(element))
        values[i] = this.valueCache.get(element);
      else {
        source = this.getSourceFor(element.getRef().getName());
        if (element.isGageBacked() && source.usesSeriesValue())
          values[i] = source.getValue(step);
        else
          values[i] = grid.valueAt(this.getGridReader().getIndices(element));
        this.valueCache.put(element, values[i]);
      }
    }
    return values;
  }

  private ModelConfig getGrid(TimeStep step)
  {
    // A cached grid is reused only when both its start and end equal the step's.
    if (this.cachedGrid == null
        || !this.cachedGrid.getStart().equals(step.getStart())
        || !this.cachedGrid.getEnd().equals(step.getEnd()))
    {
      this.valueCache.clear();
      GridDataSet series = this.getGridSeries();
      if (series == null) {
        // With no data set, or no grid for the shifted step, an empty config is returned and
        // cachedGrid is left as it was. The next call for this step therefore tries the read
        // again.
        return ModelConfig.empty();
      }
      TimeStep realStep = step.offset(this.timeStepOffset);
      FloatGrid grid = series.getGrid(realStep.getStart(), realStep.getEnd(),
                                      2);
      if (grid == null)
      {
        return ModelConfig.empty();
      } else {
        this.cachedGrid = ModelConfig.builder()
            .grid(grid)
            .start(step.getStart())
            .end(step.getEnd())
            .build();
      }
    }
    return this.cachedGrid;
  }

  private GeometryIndexCache getGridReader()
  {
    GeometryIndexCache curr = this.cachedReader;
    // A reader is reused while valid. Otherwise a new one is built from the current grid
    // definition, which needs getGridSeries to find the data set.
    if (curr != null && curr.isValid())
      return curr;
    synchronized (this)
    {
      this.cachedReader = new GeometryIndexCache(this.getGridSeries().getGridDefinition());
    }
    return this.cachedReader;
  }

  GridDataSet getGridSeries()
  {
    String name = this.getGridName();
    // The grid is looked up by name and AIR_PRESSURE on each call. The result is null when no such
    // grid exists.
    GridDataSet series = DataStore.getGridStore().getGridData(name, DataType.AIR_PRESSURE);
    return series;
  }

  @Override
  public String getGridName()
  {
    String name = "";
    this.lock.lock();
    try {
      name = this.gridName;
    } finally {
      this.lock.unlock();
    }
    return name;
  }

  @Override
  public void setGridName(String newName)
  {
    boolean changed = false;

    String updName = "";
    this.lock.lock();
    try {
      // Same rule as the gage name: a match under the path matcher returns without change, and a
      // null on either side always counts as a change. Children are refreshed only after the lock
      // is released.
      if (this.gridName != null && newName != null) {
        if (DataPaths.pathMatcher().equals(this.gridName, newName))
          return;
      }
      this.gridName = newName;
      this.updateListener(this.gridName);
      changed = true;
      updName = this.gridName;
    } finally {
      this.lock.unlock();
      if (changed)
        this.refreshChildren(updName);
    }
  }

  private void updateListener(String aName)
  {
    // Any old listener is detached first. A name with no data reference in the grid store leaves
    // no listener.
    if (this.gridListener != null) {
      this.gridListener.detach();
      this.gridListener = null;
    }
    if (aName != null && aName.length() > 0) {
      DataReference ref = DataStore.getGridStore().getDataReference(aName, DataType.AIR_PRESSURE);
      if (ref != null)
        this.gridListener = new GridPressureListener(this, ref);
    }
  }

  @Override
  public int applyChange(String oldName, String newName, DataType dataType)
  {
    int changeCnt = super.applyChange(oldName, newName, dataType);
    // Only air pressure renames count. A match on the current grid name moves it to newName, or
    // clears it when newName is empty, and adds one. newName must not be null.
    if (dataType.equals(DataType.AIR_PRESSURE)) {
      if (DataPaths.pathMatcher().equals(oldName, this.getGridName())) {
        if (newName.length() > 0)
          this.setGridName(newName);
        else
          this.setGridName("");
        ++changeCnt;
      }
    }
    return changeCnt;
  }

  @Override
  synchronized public void setAveraging(GridTimeMode newMethod)
  {
    // An equal mode does nothing, so children are notified only on a real change.
    if (this.averaging.equals(newMethod))
      return;
    this.averaging = newMethod;
    this.refreshAveraging();
  }

  @Override
  public TimeSeriesDataType getAveragingType()
  {
    return this.averaging.getType();
  }

  @Override
  synchronized public int getStepCount()
  {
    // The step count comes from the averaging mode, given the current compute run and grid data
    // set.
    return this.averaging.offsetMinutes(this.getComputeRun(), this.getGridSeries());
  }

  @Override
  public LocalDateTime getStartTime()
  {
    return this.getGridSeries().getStart().toLocalDateTime();
  }

  @Override
  public void addNameTo(DataChangeSet changeEvent)
  {
    String name = this.getGridName();
    // Only a non-empty grid name is added to the change set.
    if (name != null && name.length() > 0)
      changeEvent.add(new DataChange(changeEvent, name, DataType.AIR_PRESSURE));
  }

  @Override
  public void attachTo(DataChangeSet changeEvent2)
  {
    super.attachTo(changeEvent2);
    this.addNameTo(changeEvent2);
  }

  @Override
  public void loadRecords(List<ParameterLine> lineList)
  {
    this.setTemporary(false);
    // readParameters handles the shared keys. The loop then sets the grid name from
    // PressureGridName, which also refreshes children, and marks lines done through End.
    this.readParameters(lineList);
    for (ParameterLine lineRec: lineList)
    {
      if (lineRec.done)
        continue;
      if (lineRec.key.equalsIgnoreCase("PressureGridName")) {
        this.setGridName(lineRec.value);
        lineRec.done = true;
      } else if (lineRec.key.equalsIgnoreCase("End")) {
        lineRec.done = true;
        break;
      }
    }
    // Averaging is parsed from the full list after the loop and replaces the mode directly,
    // without the child notice that setAveraging sends.
    this.averaging = GridTimeMode.parse(lineList);
    this.setTemporary(true);
  }

  @Override
  synchronized public int writeRecords(PrintWriter writer)
  {
    super.writeRecords(writer);
    String name = this.getGridName();
    if (name != null && name.length() > 0)
      writer.println("     Pressure Grid Name: " + name);
    // The averaging mode writes its own lines before End:.
    this.averaging.writeTo(writer);
    writer.println("End:");
    return 0;
  }

  @Override
  public void setPrecision(int precision)
  {
  }

  synchronized private List<GridPressureChild> getGridChildren()
  {
    // The matching members go into a new list, so callers iterate them outside this synchronized
    // method.
    List<GridPressureChild> members = new ArrayList<>();
    for (MetGroupMember mem: this.getMembers()) {
      if (mem instanceof GridPressureChild)
        members.add((GridPressureChild) mem);
    }
    return members;
  }

  private void refreshChildren(String newName)
  {
    // detachChildren runs before each child hears of the new name.
    this.detachChildren();
    List<GridPressureChild> members = this.getGridChildren();
    for (GridPressureChild mem: members)
      mem.onGridNameChanged(newName);
  }

  private void refreshAveraging()
  {
    this.detachChildren();
    List<GridPressureChild> members = this.getGridChildren();
    for (GridPressureChild mem: members)
      mem.onAveragingChanged(this.averaging);
  }

  @Override
  public void setName(String name)
  {
    this.setGridName(name);
  }

  @Override
  public String getName()
  {
    return this.getGridName();
  }

  @Override
  public DataType getDataType()
  {
    return DataType.AIR_PRESSURE;
  }
}
