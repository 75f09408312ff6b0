/*
 * Supplies evapotranspiration by interpolating ET gage data onto subbasin stations through a
 * GridInterpolator, which also holds the interpolation settings. loadFromRecords parses those
 * settings from the method's block of parameter lines, and writeSummary writes them back before
 * the "End:" line. Before a run, attachRecords lets the interpolator reuse an earlier result or
 * interpolate again. During a run, computeEtValue reads a grid cell's depth from the
 * ZoneEvapotranspiration component of the subbasin that contains it.
 */
package hms.model.met.evapotranspiration;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.met.Measure;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.interp.GridInterpolator;
import hms.model.met.interp.InterpolationSettings;
import hms.model.met.interp.InterpolationTarget;
import hms.model.met.interp.MetInterpolation;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Evapotranspiration interpolated from evapotranspiration gages onto the subbasins.
 */
public class InterpolatedEtMethod extends EvapotranspirationMethod implements MetInterpolation {

    /** Interpolates the gages and holds the settings. */
    private final GridInterpolator source;

    /**
     * @param model the owning model
     */
    InterpolatedEtMethod(MeteorologicModel model) {
        super(model);
        source = new GridInterpolator(GageType.ET_GAGE);
    }

    /**
     * @param other the method to copy; its settings are copied when it interpolates too
     * @param model the owning model of the copy
     */
    InterpolatedEtMethod(EvapotranspirationMethod other, MeteorologicModel model) {
        super(other, model);
        // Settings are copied only from another interpolated method; copying from any other kind
        // starts with a new ET-gage interpolator.
        source = other instanceof InterpolatedEtMethod interpolated
                ? new GridInterpolator(interpolated.source) : new GridInterpolator(GageType.ET_GAGE);
    }

    @Override
    public GridInterpolator getSource() {
        return source;
    }

    @Override
    public GageType getUnitsType() {
        return GageType.ET_GAGE;
    }

    @Override
    public SeriesType getVariable() {
        return SeriesType.REFERENCE_ET;
    }

    @Override
    public EvapotranspirationKind getType() {
        return EvapotranspirationKind.INTERPOLATED_ET;
    }

    /**
     * The method asks the model for no measured variables; its data comes from the gages through
     * the interpolator.
     */
    @Override
    public Set<Measure> latestDataTime() {
        return Collections.emptySet();
    }

    @Override
    public void loadFromRecords(List<ParameterLine> lines) {
        setNotifying(false);
        readCommonRecords(lines);
        InterpolationSettings settings = InterpolationSettings.parse(lines);
        source.setSettings(settings);
        // Only the first End line not yet consumed is marked done, and the loop stops there, so
        // any later End lines stay for whatever reads next.
        for (ParameterLine line : lines) {
            if (!line.done && line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            }
        }
        setNotifying(true);
    }

    @Override
    public int writeSummary(PrintWriter report) {
        report.println();
        report.println("Evapotranspiration Method Parameters: " + getType().toString());
        writeParameters(report);
        getSettings().write(report);
        report.println("End:");
        // The returned count is whatever the base summary returns; this block adds nothing to it.
        return super.writeSummary(report);
    }

    @Override
    public BaseEtMethod createComponent(MetStation model) {
        return new ZoneEvapotranspiration(nextComponentIndex(), model);
    }

    @Override
    public BaseEtMethod copyComponent(BaseEtMethod component, MetStation model) {
        return new ZoneEvapotranspiration((ZoneEvapotranspiration) component, model);
    }

    /**
     * Interpolates the gages onto the stations, unless the values of an earlier run still hold.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attachRecords(List<? extends MetRecord> records, String recordName) {
        AbstractComputeRun run = getRun();
        // Every record must be a MetStation, because the lambda below casts each one, and each
        // station's ET component must be an InterpolationTarget.
        List<MetRecord> stations = (List<MetRecord>) records;
        // The interpolator compares the stations, model, DSS path, run and the targets' series
        // against its earlier result to decide whether that result can be kept.
        boolean reused = source.canReuse(stations, getModel(), getDssPath(), run,
                createSeries(stations, record -> (InterpolationTarget) ((MetStation) record).getEtComponent()));
        if (!reused) {
            source.interpolate(run);
        }
    }

    @Override
    public void collectItems(DataChangeSet items) {
        addSources(items);
    }

    @Override
    public int validateInputs(List<MetStation> basins) {
        // Error counts add up: the base checks plus the interpolation checks of the model against
        // the same basins.
        return super.validateInputs(basins) + validateInputs(getModel(), basins);
    }

    /**
     * A grid cell takes the values interpolated for the subbasin it lies in.
     */
    @Override
    protected double computeEtValue(SpatialElement el, TimeStep ts) {
        // The element's parent name must find a ZoneEvapotranspiration component, or the cast
        // fails.
        ZoneEvapotranspiration zone = (ZoneEvapotranspiration) findComponent(el.getParent().getName());
        return zone.valueFor(ts);
    }
}
