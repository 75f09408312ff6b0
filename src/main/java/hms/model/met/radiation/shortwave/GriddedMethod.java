package hms.model.met.radiation.shortwave;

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
 * Shortwave radiation sampled from a gridded data set: each element takes the value of the grid
 * cell it lies in for the step.
 */
public class GriddedMethod extends ShortwaveMethod {

    /** Name of the shortwave grid. */
    private String gridName = "";
    /** The grid of the present step. */
    private ModelConfig stepGrid;
    /** Cell indices of the elements, built from the grid's definition. */
    private volatile GeometryIndexCache sampler;
    /** Follows the named grid's data reference; null while no grid is named or found. */
    private GridMethodListener listener;

    /**
     * @param model the owning model
     */
    GriddedMethod(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the owning model of the copy
     */
    GriddedMethod(GriddedMethod source, MeteorologicModel model) {
        super(source, model);
        follow(source.gridName);
    }

    @Override
    public ShortwaveMethodType getMethod() {
        return ShortwaveMethodType.GRID_SHORTWAVE;
    }

    @Override
    public boolean getParent() {
        return getMethod().getParent();
    }

    /** The grid the method reads changed: the cached sampling is dropped and the method marked changed. */
    public void refresh() {
        sampler = null;
        stepGrid = null;
        touch();
    }

    @Override
    public Set<Measure> latestDataTime() {
        return Collections.emptySet();
    }

    /** @return the name of the shortwave grid */
    public String getGridName() {
        return gridName;
    }

    /** @param name the name of the shortwave grid */
    public void setGridName(String name) {
        follow(name);
        sampler = null;
        stepGrid = null;
        touch();
    }

    /**
     * Takes the grid name and follows the data reference of that grid, if the data store has one.
     *
     * @param name the name of the shortwave grid
     */
    private synchronized void follow(String name) {
        this.gridName = name == null ? "" : name;
        if (listener != null) {
            listener.dispose();
            listener = null;
        }
        DataReference reference = gridName.isEmpty() ? null
                : DataStore.getInstance().getGrid(gridName, DataType.RADIATION);
        if (reference != null) {
            listener = new GridMethodListener(this, reference);
        }
    }

    /**
     * Stops following the grid before the group lets go of its members.
     */
    @Override
    public void dispose3() {
        synchronized (this) {
            if (listener != null) {
                listener.dispose();
                listener = null;
            }
        }
        super.dispose3();
    }

    @Override
    public ShortwaveRadiationBase createElement(MetRecord center) {
        return new GridShortwaveMethod(center, getIntervalMinutes());
    }

    @Override
    public ShortwaveRadiationBase createElement(ShortwaveRadiationBase source, MetRecord center) {
        return new GridShortwaveMethod(source, center);
    }

    /**
     * The values are sampled step by step.
     */
    @Override
    public void processRecords(List<? extends MetRecord> centers, String pathname, Set<Measure> updatedTypes) {
        stepGrid = null;
    }

    /** @return the shortwave grid, or null when it is not found */
    GridDataSet gridData() {
        return DataStore.getInstance().getGridData(gridName, DataType.RADIATION);
    }

    /** @return the grid of a step, read once for the step */
    private synchronized ModelConfig stepGrid(TimeStep step) {
        if (stepGrid == null || !stepGrid.getStart().equals(step.getStart())) {
            GridDataSet data = gridData();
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

    @Override
    public double computeValue(SpatialElement element, TimeStep step) {
        ModelConfig grid = stepGrid(step);
        GeometryIndexCache cache = sampler;
        if (cache == null) {
            return Double.NaN;
        }
        return grid.valueAt(cache.getIndices(element));
    }

    @Override
    public void collectItems(DataChangeSet items) {
        if (!gridName.isEmpty()) {
            items.add(new DataChange(items, gridName, DataType.RADIATION));
        }
    }

    @Override
    public void readParameters(List<ParameterLine> lines) {
        applyProperties(lines);
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("ShortwaveGridName")) {
                setGridName(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            }
        }
    }

    @Override
    public int writeSummary(PrintWriter writer) {
        super.writeSummary(writer);
        if (!gridName.isEmpty()) {
            writer.println("     Shortwave Grid Name: " + gridName);
        }
        writer.println("End:");
        return 0;
    }
}
