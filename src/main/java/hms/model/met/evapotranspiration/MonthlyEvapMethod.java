package hms.model.met.evapotranspiration;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.met.Measure;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The monthly evaporation method: each subbasin has a table of twelve monthly evaporation depths
 * and pan coefficients, kept by a {@link TableEvapotranspiration}.
 */
public class MonthlyEvapMethod extends EvapotranspirationMethod implements MonthlyEvapModel {

    /** The tables of the zones read from a model of an older version, by zone name. */
    private final Map<String, MonthlyEvap> zones = new LinkedHashMap<>();

    /**
     * @param parent the owning model
     */
    MonthlyEvapMethod(MeteorologicModel parent) {
        super(parent);
    }

    /**
     * @param source the method to copy
     * @param parent the owning model of the copy
     */
    MonthlyEvapMethod(MonthlyEvapMethod source, MeteorologicModel parent) {
        super(source, parent);
    }

    @Override
    public EvapotranspirationKind getType() {
        return EvapotranspirationKind.MONTHLY_EVAP;
    }

    /**
     * The tables hold their own data.
     */
    @Override
    public Set<Measure> latestDataTime() {
        return Collections.emptySet();
    }

    @Override
    public synchronized MonthlyEvap findMonthlyEvap(String name) {
        return zones.computeIfAbsent(name, MonthlyEvap::new);
    }

    /**
     * Gives each subbasin that names a zone read from the file the zone's table.
     */
    @Override
    public synchronized void reset() {
        for (MetStation station : getModel().getSubbasinList()) {
            MonthlyEvap zone = zones.get(station.getEtZoneName());
            if (zone != null && station.getEtComponent() instanceof TableEvapotranspiration table) {
                zone.applyTo(table);
            }
        }
    }

    @Override
    public void loadFromRecords(List<ParameterLine> lines) {
        setNotifying(false);
        readCommonRecords(lines);
        for (ParameterLine line : lines) {
            if (!line.done && line.key.equalsIgnoreCase("End")) {
                line.done = true;
            }
        }
        setNotifying(true);
    }

    @Override
    public int writeSummary(PrintWriter report) {
        report.println();
        report.println("Evapotranspiration Method Parameters: " + getType().toString());
        writeParameters(report);
        report.println("End:");
        return super.writeSummary(report);
    }

    @Override
    public synchronized BaseEtMethod createComponent(MetStation parent) {
        return new TableEvapotranspiration(nextComponentIndex(), parent);
    }

    @Override
    public synchronized BaseEtMethod copyComponent(BaseEtMethod component, MetStation parent) {
        return new TableEvapotranspiration((TableEvapotranspiration) component, parent);
    }

    /**
     * The tables depend on no data records.
     */
    @Override
    public void collectItems(DataChangeSet items) {
        // Nothing to register.
    }

    /**
     * Fills the series of each station's table for the present run.
     */
    @Override
    public void attachRecords(List<? extends MetRecord> records, String recordName) {
        AbstractComputeRun run = getRun();
        for (MetRecord record : records) {
            if (record instanceof MetStation station && station.getEtComponent() instanceof TableEvapotranspiration table) {
                table.initialize(run);
            }
        }
    }

    /**
     * A grid cell takes the table of the subbasin it lies in.
     */
    @Override
    protected double computeEtValue(SpatialElement el, TimeStep ts) {
        TableEvapotranspiration table = (TableEvapotranspiration) findComponent(el.getParent().getName());
        return table.valueFor(ts);
    }
}
