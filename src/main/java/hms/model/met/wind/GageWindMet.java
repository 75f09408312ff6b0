/*
 * Supplies per-basin wind speed for gage-driven meteorology, where each basin's met record carries
 * a DataWindMethod that this controller creates or copies. applyRecords runs each record's method
 * against the current compute run, skipping work the run's simulation start shows is not needed.
 * Point queries map a spatial element's basin name to its record's wind model through findElement.
 * If a basin has no record, the query posts an error and throws ModelException instead of
 * returning a value. Parameter reading and writing bracket this controller's block with an End
 * line.
 */
package hms.model.met.wind;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.SpatialElement;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.gage.GageType;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.MetWindSource;
import hms.model.met.Measure;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class GageWindMet extends WindSpeedController implements MetWindSource {

    GageWindMet(MeteorologicModel owner) {
        super(owner);
    }

    GageWindMet(WindSpeedController source, MeteorologicModel owner) {
        super(source, owner);
    }

    @Override
    public WindSpeedMethod getMethod() {
        return WindSpeedMethod.GAGE_WIND;
    }

    @Override
    public boolean isGageBased() {
        return true;
    }

    @Override
    public WindMethodBase createElement(MetRecord record) {
        // Every record gets a data-driven method sized by the controller's depth count.
        return new DataWindMethod(record, getDepthCount());
    }

    @Override
    public WindMethodBase copyElement(WindComponent source, MetRecord target) {
        WindMethodBase copy = new DataWindMethod(
                (DataWindMethod) source, target);
        // A copy starts loading only if the target record is active.
        copy.setLoading(target.isActive());
        return copy;
    }

    @Override
    public void applyRecords(List<? extends MetRecord> records,
                         String target,
                         Set<Measure> measure) {
        AbstractComputeRun run = getRun();
        ZonedDateTime lastUpdate = run.getSimStart();
        // If the simulation start is later than the newest modification across all records,
        // nothing has changed since and the whole pass is skipped.
        if ((lastUpdate != null) && lastUpdate
                .isAfter(computeLastModifiedTime(records))) {
            return;
        }

        List<MetRecord> filtered = new ArrayList<>();
        for (MetRecord fromDb : records) {
            // The single-entry list lets the same last-modified check run on one record at a time.
            filtered.clear();
            filtered.add(fromDb);
            if ((lastUpdate != null) && lastUpdate
                    .isAfter(computeLastModifiedTime(filtered))) {
                continue;
            }
            // Each record's wind model must be a DataWindMethod here, as createElement and
            // copyElement produce.
            DataWindMethod runnable = (DataWindMethod) fromDb.getWindModel();
            runnable.applyRun(run);
            // Yields between records so other threads can run during a long pass.
            Thread.yield();
        }
    }

    @Override
    public double valueAt(SpatialElement element, TimeStep step) {
        String basin = element.getBasin().getName();
        WindMethodBase source = findElement(basin);
        if (source == null) {
            postMessage(24400, new Object[]{basin}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            // Posting error 24400 first lets the basin name reach the display list before the
            // compute aborts.
            throw new ModelException();
        }
        return source.valueAt(step);
    }

    @Override
    public double[] valuesAt(SpatialElement[] elements, TimeStep step) {
        double[] result = new double[elements.length];
        Arrays.fill(result, Double.NaN);
        // Each slot comes from valueAt, so one element without a basin record throws and no array
        // is returned.
        for (int i = 0; i < elements.length; i++) {
            result[i] = valueAt(elements[i], step);
        }
        return result;
    }

    @Override
    public double fallbackValue(SpatialElement element) {
        String basin = element.getBasin().getName();
        WindMethodBase source = findElement(basin);
        if (source == null) {
            postMessage(24400, new Object[]{basin}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            throw new ModelException();
        }
        // Same lookup and failure as valueAt, but returns the method's default value instead of a
        // time-step value.
        return source.getDefaultValue();
    }

    @Override
    WindMethodBase findElement(String basin) {
        // A null record from the met model means the basin is unknown here, and callers treat null
        // as an error.
        MetRecord record = getMetModel().findBasinModel(basin);
        if (record != null) {
            return (WindMethodBase) record.getWindModel();
        }
        return null;
    }

    @Override
    public void setOrder(int orderValue) {
    }

    @Override
    public void collectItems(DataChangeSet change) {
        /* Does nothing. */
    }

    @Override
    public void readParameters(List<ParameterLine> lines) {
        // Loading is off while properties are applied and back on after the block's End line is
        // consumed.
        setLoading(false);
        applyProperties(lines);
        for (ParameterLine line : lines) {
            if (!line.done) {
                // Only End is consumed, and lines after it are left undone for later readers.
                if (line.key.equalsIgnoreCase("End")) {
                    line.done = true;
                    break;
                }
            }
        }
        setLoading(true);
    }

    @Override
    public synchronized int writeModifiedInfo2(PrintWriter out) {
        super.writeModifiedInfo2(out);
        // Closes the block that the base class wrote.
        out.println("End:");
        return 0;
    }

    @Override
    public GageType getParamType() {
        return GageType.WINDSPEED;
    }
}
