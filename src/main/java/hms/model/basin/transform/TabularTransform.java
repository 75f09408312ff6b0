package hms.model.basin.transform;

import hec.heclib.util.HecDoubleArray;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.Subbasin;
import hms.model.basin.events.BasinAdapter;
import hms.model.basin.events.BasinListenerSource;
import hms.model.data.UnitHydrographTable;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user-specified unit hydrograph: the ordinates of the subbasin's unit hydrograph are given at
 * an interval of their own, for one millimetre of excess; the transform takes them at the run's
 * step by straight lines between them.
 */
public class TabularTransform extends UnitgraphTransform implements BasinListenerSource {

    private String unitHydrographName = "";
    /** The number of passes the element editor sets; unset until given. */
    private final ParameterValue passes = new ParameterValue(0.0, 25.0, 0, UnitDimension.NON_DIMENSIONAL, "", "");
    /** The editors told of changes to the name and the passes. */
    private final List<BasinAdapter> adapters = new CopyOnWriteArrayList<>();
    /** The ordinates of the table, for one unit of excess; the build scales them to one millimetre. */
    private double[] given = new double[0];
    /** The interval of the given ordinates, in hours. */
    private double givenHours = 1.0;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public TabularTransform(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public TransformMethod getTransformMethod() {
        return TransformMethod.TABULAR_TRANSFORM;
    }

    /** @return the name of the unit hydrograph */
    public String getUnitHydrographName() {
        return unitHydrographName;
    }

    @Override
    public String getUnitHydroName() {
        return getUnitHydrographName();
    }

    @Override
    public void setUnitHydroName(String name) {
        unitHydrographName = name == null ? "" : name;
        adapters.forEach(adapter -> adapter.nameChanged(unitHydrographName));
    }

    @Override
    public ParameterValue getPassesValue() {
        return passes;
    }

    @Override
    public int setPasses(String text) {
        int status = passes.setFromString(text, 0);
        adapters.forEach(adapter -> adapter.parameterChanged(passes));
        return status;
    }

    @Override
    public void addBasinAdapter(BasinAdapter adapter) {
        adapters.add(adapter);
    }

    @Override
    public void removeBasinAdapter(BasinAdapter adapter) {
        adapters.remove(adapter);
    }

    /**
     * Reads the named unit hydrograph from the project's paired data, its ordinates at an interval
     * of their own, then builds the unit hydrograph of the run's step. Without the table the
     * transform gives no runoff.
     */
    @Override
    public void startCompute(int intervalMinutes) {
        UnitHydrographTable table = pairedData(unitHydrographName, DataType.UHG_TABLE);
        HecDoubleArray values = new HecDoubleArray();
        if (table != null) {
            table.load(values);
            givenHours = table.getInterval() / 60.0;
        }
        given = new double[table == null ? 0 : values.numberElements()];
        for (int i = 0; i < given.length; i++) {
            given[i] = Math.max(0.0, values.element(i).value());
        }
        super.startCompute(intervalMinutes);
    }

    @Override
    public int writeParameters(PrintWriter out) {
        int status = super.writeParameters(out);
        if (!unitHydrographName.isEmpty()) {
            out.println("     Unit Hydrograph: " + unitHydrographName);
        }
        if (passes.isSet()) {
            out.println("     Passes: " + passes.getIntValue());
        }
        return status;
    }

    @Override
    protected boolean applyRecord(ParameterLine record) {
        if (record.key.equalsIgnoreCase("UnitHydrograph") || record.key.equalsIgnoreCase("UnitHydrographName")) {
            unitHydrographName = record.value;
            record.done = true;
            return true;
        }
        if (record.key.equalsIgnoreCase("Passes")) {
            passes.setFromString(record.value, 0);
            record.done = true;
            return true;
        }
        return false;
    }

    @Override
    protected double[] buildUnitGraph(double hours, double areaKm2) {
        if (given.length == 0) {
            return new double[0];
        }
        int count = (int) Math.ceil(given.length * givenHours / hours);
        double[] ordinates = new double[Math.max(1, count)];
        for (int j = 0; j < ordinates.length; j++) {
            double t = (j + 1) * hours / givenHours;
            int i = (int) Math.floor(t);
            double f = t - i;
            double low = i == 0 ? 0.0 : i <= given.length ? given[i - 1] : 0.0;
            double high = i < given.length ? given[i] : 0.0;
            ordinates[j] = low + f * (high - low);
        }
        return normalize(ordinates, hours, areaKm2);
    }
}
