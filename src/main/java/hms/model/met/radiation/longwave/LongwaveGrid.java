package hms.model.met.radiation.longwave;

import hms.grid.FloatGrid;
import hms.model.GeometryIndexCache;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataStore;
import hms.model.data.ModelConfig;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridDataSet;
import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Longwave radiation sampled from a gridded data set: each element takes the value of the grid
 * cells it covers in the step. While the grid is named, a listener follows its data reference and
 * drops what was read when it changes.
 */
public class LongwaveGrid extends LongwaveRadiationController {

    /** Name of the longwave grid. */
    private String gridName = "";
    /** Follows the named grid's data reference; null while no grid is named or found. */
    private ChangeNotifier notifier;
    /** The grid of the present step. */
    private ModelConfig stepGrid;
    /** Cell indices of the elements, built from the grid's definition. */
    private volatile GeometryIndexCache sampler;

    /**
     * @param model the met model of the method
     */
    LongwaveGrid(MeteorologicModel model) {
        super(model);
    }

    /**
     * The copy reads the same grid.
     *
     * @param source the method to copy
     * @param model the met model of the copy
     */
    LongwaveGrid(LongwaveGrid source, MeteorologicModel model) {
        super(source, model);
        follow(source.getGridName());
    }

    @Override
    public LongwaveMethod getMethod() {
        return LongwaveMethod.GRID_LONGWAVE;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Set<Measure> latestDataTime() {
        return Collections.emptySet();
    }

    /**
     * @return the name of the longwave grid
     */
    public synchronized String getGridName() {
        return gridName;
    }

    /**
     * Follows the grid of the new name and drops what was read from the old one.
     *
     * @param name the name of the longwave grid
     */
    public void setGridName(String name) {
        follow(name);
        notifyChanged();
    }

    /**
     * Takes the grid name and follows the data reference of that grid, if the data store has one.
     *
     * @param name the name of the longwave grid
     */
    private synchronized void follow(String name) {
        gridName = name == null ? "" : name;
        if (notifier != null) {
            notifier.detach();
            notifier = null;
        }
        DataReference reference = gridName.isEmpty() ? null
                : DataStore.getInstance().getGrid(gridName, DataType.RADIATION);
        if (reference != null) {
            notifier = new ChangeNotifier(this, reference);
        }
    }

    /**
     * @return the grid the values are sampled from, or null when it is not found
     */
    GridDataSet getGridData() {
        return DataStore.getInstance().getGridData(getGridName(), DataType.RADIATION);
    }

    /**
     * The grid changed: what was read from it is dropped and the method marked changed.
     */
    void notifyChanged() {
        synchronized (this) {
            stepGrid = null;
            sampler = null;
        }
        touch();
    }

    @Override
    public LongwaveRadiationBase createElement(MetRecord record) {
        return new LongwaveGridElement(record, getElementCount());
    }

    @Override
    public LongwaveRadiationBase copyElement(LongwaveRadiationBase source, MetRecord record) {
        return new LongwaveGridElement(source, record);
    }

    /**
     * The values are sampled step by step, so a run only drops the grid of the last step.
     */
    @Override
    public void computeLongwave(List<? extends MetRecord> elements, String suffix, Set<Measure> expectedMeasures) {
        synchronized (this) {
            stepGrid = null;
        }
    }

    /**
     * @return the grid of a step, read once for the step
     */
    private synchronized ModelConfig stepGrid(TimeStep step) {
        if (stepGrid == null || !stepGrid.getStart().equals(step.getStart())) {
            GridDataSet data = getGridData();
            if (data == null) {
                return ModelConfig.empty();
            }
            FloatGrid grid = data.getGrid(step.getStart(), step.getEnd(), 2);
            if (grid == null) {
                return ModelConfig.empty();
            }
            stepGrid = ModelConfig.builder().grid(grid).start(step.getStart()).end(step.getEnd()).build();
            if (sampler == null) {
                sampler = new GeometryIndexCache(data.getGridDefinition());
            }
        }
        return stepGrid;
    }

    /**
     * @return the mean of the grid cells the element covers in the step, in SI units, or NaN when
     *         the grid or its step is not found
     */
    @Override
    public double computeValue(SpatialElement basin, TimeStep tw) {
        ModelConfig grid = stepGrid(tw);
        GeometryIndexCache cells = sampler;
        if (cells == null) {
            return Double.NaN;
        }
        return grid.valueAt(cells.getIndices(basin));
    }

    @Override
    public void collectItems(DataChangeSet items) {
        String name = getGridName();
        if (!name.isEmpty()) {
            items.add(new DataChange(items, name, DataType.RADIATION));
        }
    }

    /**
     * Reads the grid name of the method's block up to its End line.
     */
    @Override
    public void markEndRecord(List<ParameterLine> props) {
        setNotifying(false);
        applyProperties(props);
        for (ParameterLine line : props) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("LongwaveGridName")) {
                setGridName(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            }
        }
        setNotifying(true);
    }

    @Override
    public int writeParameters(PrintWriter out) {
        super.writeParameters(out);
        String name = getGridName();
        if (!name.isEmpty()) {
            out.println("     Longwave Grid Name: " + name);
        }
        out.println("End:");
        return 0;
    }

    /**
     * Stops following the grid before the group lets go of its members.
     */
    @Override
    public void dispose3() {
        synchronized (this) {
            if (notifier != null) {
                notifier.detach();
                notifier = null;
            }
        }
        super.dispose3();
    }
}
