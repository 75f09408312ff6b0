package hms.model.met.evapotranspiration;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.met.Measure;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * No evapotranspiration: every element evaporates nothing, and the stations hold no component.
 */
public class NoEvapotranspirationMethod extends EvapotranspirationMethod {

    /**
     * @param model the owning model
     */
    NoEvapotranspirationMethod(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param other the method to copy
     * @param model the owning model of the copy
     */
    NoEvapotranspirationMethod(EvapotranspirationMethod other, MeteorologicModel model) {
        super(other, model);
    }

    @Override
    public EvapotranspirationKind getType() {
        return EvapotranspirationKind.NONE_EVAPOTRANS;
    }

    @Override
    public Set<Measure> latestDataTime() {
        return Collections.emptySet();
    }

    @Override
    public void loadFromRecords(List<ParameterLine> lines) {
        readCommonRecords(lines);
        for (ParameterLine line : lines) {
            if (!line.done && line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            }
        }
    }

    /**
     * The stations hold no evapotranspiration component.
     */
    @Override
    public BaseEtMethod createComponent(MetStation model) {
        return null;
    }

    @Override
    public BaseEtMethod copyComponent(BaseEtMethod component, MetStation model) {
        return null;
    }

    @Override
    public void attachRecords(List<? extends MetRecord> records, String recordName) {
        // Nothing to fill.
    }

    @Override
    public double computeEt(SpatialElement el, TimeStep ts) {
        return 0.0;
    }

    @Override
    protected double computeEtValue(SpatialElement el, TimeStep ts) {
        return 0.0;
    }

    @Override
    public int interpolateBasins(List<hms.model.basin.Subbasin> basins, TimeStep timeStep) {
        return 0;
    }

    /**
     * The method needs no other data and the stations hold no component, so there is nothing to
     * check.
     */
    @Override
    public int validateInputs(List<MetStation> basins) {
        return 0;
    }

    @Override
    public void collectItems(DataChangeSet items) {
        // Nothing to register.
    }

    /**
     * Writes the method's block, which holds only its last modified date and time, so that the
     * time is read back with the model rather than taken from the time of the load.
     */
    @Override
    public int writeSummary(PrintWriter report) {
        report.println();
        report.println("Evapotranspiration Method Parameters: " + getType().toString());
        writeParameters(report);
        report.println("End:");
        return 0;
    }
}
