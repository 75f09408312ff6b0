/*
 * Interpolates dew point gages onto every met record with a GridInterpolator instead of reading
 * one gage per record. Data still come from the inherited createDewPointData, so each record holds
 * a GageDewPointData, which is cast to InterpolationTarget when the series are built. A run first
 * asks the interpolator whether earlier values can be reused and interpolates only when they
 * cannot. InterpolatedHumidityMethod overrides the units, variable, type and metric to do the same
 * with humidity gages.
 */
package hms.model.met.dewpoint;

import hms.model.data.DataChangeSet;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.MetricType;
import hms.model.met.interp.GridInterpolator;
import hms.model.met.interp.InterpolationSettings;
import hms.model.met.interp.InterpolationTarget;
import hms.model.met.interp.MetInterpolation;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

/**
 * The dew point of each record interpolated from dew point gages.
 */
public class InterpolatedDewPointMethod extends GageDewPointMethod implements MetInterpolation {

    /** Interpolates the gages and holds the settings. */
    private final GridInterpolator interpolator;

    /**
     * @param model the owning model
     */
    InterpolatedDewPointMethod(MeteorologicModel model) {
        super(model);
        // getUnitsType is virtual, so a humidity subclass builds its interpolator with humidity
        // units.
        interpolator = new GridInterpolator(getUnitsType());
    }

    /**
     * @param source the interpolator to copy
     * @param method the method to copy
     * @param model the owning model of the copy
     */
    InterpolatedDewPointMethod(GridInterpolator source, AbstractDewPointMethod method, MeteorologicModel model) {
        // The copy keeps only the source's last modified time and a copy of the interpolator.
        super(model);
        setLastModifiedTime(method.getLastModifiedTime());
        interpolator = new GridInterpolator(source);
    }

    /** @return the interpolator */
    public GridInterpolator getInterpolator() {
        return interpolator;
    }

    @Override
    public GridInterpolator getSource() {
        return interpolator;
    }

    @Override
    public GageType getUnitsType() {
        return GageType.TEMPERATURE_GAGE;
    }

    @Override
    public SeriesType getVariable() {
        return SeriesType.DEW_POINT_TEMPERATURE;
    }

    @Override
    public DewPointMethod getMethodType() {
        return DewPointMethod.INTERPOLATED_DEW_POINT;
    }

    @Override
    public MetricType getMetric() {
        return MetricType.DEW_POINT;
    }

    /**
     * Interpolates the gages onto the records, unless the values of an earlier run still hold.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void applyToStations(List<? extends MetRecord> records, String dssFilename, Set<Measure> capability) {
        AbstractComputeRun run = getComputeRun();
        List<MetRecord> stations = (List<MetRecord>) records;
        // createSeries casts each record's data, so a record holding any other kind of data would
        // throw ClassCastException here.
        boolean reused = interpolator.canReuse(stations, getModel(), getDssPath(), run,
                createSeries(stations, record -> (InterpolationTarget) record.getData()));
        if (!reused) {
            interpolator.interpolate(run);
        }
    }

    @Override
    public int countErrors(List<? extends MetRecord> records) {
        // Adds the interpolation input checks to the base count.
        return super.countErrors(records) + validateInputs(getModel(), records);
    }

    @Override
    public void readConfig(List<ParameterLine> config) {
        setReady(false);
        readCommon(config);
        // Settings are parsed from the same lines after readCommon and before the End line is
        // consumed.
        interpolator.setSettings(InterpolationSettings.parse(config));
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
        w.println();
        // Writes its own header instead of calling super, so the interpolation settings sit inside
        // the block; the name is the enum's stored name, such as Interpolated Humidity for the
        // subclass.
        w.println("Dew Point Method Parameters: " + getMethodType().toString());
        writeModifiedInfo(w);
        getSettings2().write(w);
        w.println("End:");
        return 0;
    }

    /**
     * @return the interpolation settings; see MetInterpolation.getSettings
     */
    private InterpolationSettings getSettings2() {
        return interpolator.getSettings();
    }

    @Override
    public void collectItems(DataChangeSet items) {
        // Registers the interpolation's sources rather than the per-record gages the parent
        // collects.
        addSources(items);
    }
}
