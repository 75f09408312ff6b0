/*
 * Reads dew point for each met record from a gage. The method builds one GageDewPointData per
 * record and loads each record's gage series before a run. It answers dew point and humidity
 * queries by looking up the data of the record that owns the element. The data take the method's
 * type and metric through virtual calls, so subclasses that override getMethodType and getMetric
 * get data that read their own quantity. readConfig and writeConfig share the End line that closes
 * the block.
 */
package hms.model.met.dewpoint;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.MetricType;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Set;

/**
 * The dew point of each record read from a dew point gage.
 */
public class GageDewPointMethod extends AbstractDewPointMethod {

    /**
     * @param model the owning model
     */
    GageDewPointMethod(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the owning model of the copy
     */
    GageDewPointMethod(GageDewPointMethod source, MeteorologicModel model) {
        super(source, model);
    }

    @Override
    public DewPointMethod getMethodType() {
        return DewPointMethod.GAGE_DEW_POINT;
    }

    @Override
    public MetricType getMetric() {
        return MetricType.DEW_POINT;
    }

    @Override
    public boolean getParent() {
        return false;
    }

    @Override
    public DewPointData createDewPointData(MetRecord m) {
        // getMethodType and getMetric are virtual, so a GageHumidityMethod builds data that read a
        // humidity gage and convert it to dew point.
        return new GageDewPointData(m, getInterval(), getMethodType(), getMetric());
    }

    @Override
    public DewPointData copyDewPointData(DewPointData src, MetRecord m) {
        return new GageDewPointData((GageDewPointData) src, m);
    }

    /**
     * Reads the gage of each record whose data changed after the run's start.
     */
    @Override
    public void applyToStations(List<? extends MetRecord> records, String dssFilename, Set<Measure> capability) {
        AbstractComputeRun run = getComputeRun();
        ZonedDateTime start = run.getSimStart();
        for (MetRecord record : records) {
            // A null start loads every record; otherwise a record whose last change time is before
            // the run's start is skipped.
            if (start != null && start.isAfter(getLastTime(List.of(record)))) {
                continue;
            }
            // Records whose data are not gage data, including null data, are left untouched.
            if (record.getData() instanceof GageDewPointData data) {
                data.loadGage(run);
            }
        }
    }

    /**
     * @return the data of the record an element belongs to
     */
    private DewPointData dataOf(SpatialElement element) {
        // Elements are matched by their owner's name, so every element of one owner reads the same
        // record.
        return findData(element.getOwner().getName());
    }

    @Override
    public double getCombinedHumidity(SpatialElement element, TimeStep t) {
        // valueAt gives the dew point, converting a stored humidity with the record's air
        // temperature; computeHumidity below gives relative humidity, converting the other way.
        return dataOf(element).valueAt(t);
    }

    @Override
    public double[] combineHumidities(SpatialElement[] element, TimeStep t) {
        double[] result = new double[element.length];
        for (int i = 0; i < element.length; i++) {
            result[i] = getCombinedHumidity(element[i], t);
        }
        return result;
    }

    @Override
    public double computeHumidity(SpatialElement element, TimeStep t) {
        return dataOf(element).computeIndex(t);
    }

    @Override
    public double[] computeHumidityArray(SpatialElement[] element, TimeStep t) {
        double[] result = new double[element.length];
        for (int i = 0; i < element.length; i++) {
            result[i] = computeHumidity(element[i], t);
        }
        return result;
    }

    @Override
    public void readConfig(List<ParameterLine> config) {
        // The method is not ready while lines are read; readCommon consumes the shared lines
        // first, then the first unconsumed End line is marked done so an outer parser does not
        // read it again.
        setReady(false);
        readCommon(config);
        for (ParameterLine line : config) {
            if (!line.done && line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            }
        }
        setReady(true);
    }

    @Override
    public int writeConfig(PrintWriter w) {
        super.writeConfig(w);
        // Closes the block; readConfig looks for this End key.
        w.println("End:");
        return 0;
    }

    /**
     * Registers the gages of the records.
     */
    @Override
    public void collectItems(DataChangeSet items) {
        collectItems2(items);
    }
}
