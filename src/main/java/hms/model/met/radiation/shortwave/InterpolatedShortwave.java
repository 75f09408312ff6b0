/*
 * Shortwave radiation from radiation gages is interpolated onto the met records through one
 * GridInterpolator that the method owns. Each record gets a GridShortwaveMethod component.
 * processRecords gives the interpolator those components as targets and interpolates only when the
 * results of an earlier run cannot be reused. computeValue then reads a step from the component
 * that belongs to an element's basin. readParameters and writeSummary handle the method's block in
 * the meteorologic file, which ends with an End line.
 */
package hms.model.met.radiation.shortwave;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.met.Measure;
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
 * Shortwave radiation interpolated from pyranograph gages onto the records.
 */
public class InterpolatedShortwave extends ShortwaveMethod implements MetInterpolation {

    /** Interpolates the gages and holds the settings. */
    private final GridInterpolator interpolator;

    /**
     * @param model the owning model
     */
    InterpolatedShortwave(MeteorologicModel model) {
        super(model);
        // The interpolator is built for radiation gages, and both getGridInterpolator and
        // getSource return this same object.
        interpolator = new GridInterpolator(GageType.RADIATION);
    }

    /**
     * @param source the interpolator to copy
     * @param original the method to copy
     * @param model the owning model of the copy
     */
    InterpolatedShortwave(GridInterpolator source, ShortwaveMethod original, MeteorologicModel model) {
        super(original, model);
        // The copy gets its own interpolator object, built from the source one.
        interpolator = new GridInterpolator(source);
    }

    /** @return the interpolator */
    public GridInterpolator getGridInterpolator() {
        return interpolator;
    }

    @Override
    public GridInterpolator getSource() {
        return interpolator;
    }

    @Override
    public GageType getUnitsType() {
        return GageType.RADIATION;
    }

    @Override
    public SeriesType getVariable() {
        return SeriesType.SHORT_WAVE_RADIATION;
    }

    @Override
    public ShortwaveMethodType getMethod() {
        return ShortwaveMethodType.INTERPOLATED_SHORTWAVE;
    }

    @Override
    public boolean getParent() {
        return false;
    }

    @Override
    public Set<Measure> latestDataTime() {
        return Collections.emptySet();
    }

    /**
     * The records hold components that take the interpolated values.
     */
    @Override
    public ShortwaveRadiationBase createElement(MetRecord center) {
        return new GridShortwaveMethod(center, getIntervalMinutes());
    }

    @Override
    public ShortwaveRadiationBase createElement(ShortwaveRadiationBase source, MetRecord center) {
        return new GridShortwaveMethod(source, center);
    }

    /**
     * Interpolates the gages onto the records, unless the values of an earlier run still hold.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void processRecords(List<? extends MetRecord> centers, String pathname, Set<Measure> updatedTypes) {
        AbstractComputeRun run = getComputeRun();
        // The cast lets the wildcard list pass where a List<MetRecord> is needed; the list itself
        // is not copied.
        List<MetRecord> records = (List<MetRecord>) centers;
        boolean reused = interpolator.canReuse(records, getModel(), getDssPath(), run,
                createSeries(records, record -> (InterpolationTarget) record.getShortwaveRadiation()));
        // When canReuse is true, the targets keep their earlier values and no interpolation runs.
        if (!reused) {
            interpolator.interpolate(run);
        }
    }

    @Override
    public int validateAll(List<? extends MetRecord> validate) {
        return validateInputs(getModel(), validate);
    }

    @Override
    public double computeValue(SpatialElement element, TimeStep step) {
        ShortwaveRadiationBase radiation = findElement(element.getBasin().getName());
        // The component is found by the name of the element's basin; an element with no matching
        // component gives NaN instead of throwing.
        return radiation == null ? Double.NaN : radiation.computeValue(step);
    }

    @Override
    public void collectItems(DataChangeSet items) {
        addSources(items);
    }

    @Override
    public void readParameters(List<ParameterLine> lines) {
        applyProperties(lines);
        // The settings are parsed from the same lines after the common properties.
        interpolator.setSettings(InterpolationSettings.parse(lines));
        // Only the first End line not already done is marked, matched ignoring case; any later End
        // line is left for other readers.
        for (ParameterLine line : lines) {
            if (!line.done && line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            }
        }
    }

    @Override
    public int writeSummary(PrintWriter writer) {
        super.writeSummary(writer);
        // The settings follow the base summary, and the End: line that closes the block is what
        // readParameters looks for.
        getSettings().write(writer);
        writer.println("End:");
        return 0;
    }
}
