package hms.model.basin.diverter;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Diverts the flow that an inflow-diversion table gives for each step's inflow, read by straight
 * lines between the table's rows; past its ends the end values hold. A table in CFS is read in
 * CFS and its diversion converted to m3/s.
 */
public class InflowDiverter extends FlowDiversionMethod {

    /** Posted when no table is named: the diversion. */
    private static final int NO_TABLE = 42804;
    /** Posted when the named table cannot be found: the table and the diversion. */
    private static final int TABLE_NOT_FOUND = 42805;
    private static final double CMS_PER_CFS = 0.028316846592;

    private String tableName = "";
    private RatingTable table;

    /**
     * @param diversion the diversion that owns the method
     */
    public InflowDiverter(Diversion diversion) {
        super(diversion);
    }

    /**
     * Copies the limits of another method, and its table when it is an inflow-diversion method.
     *
     * @param source the method copied
     * @param diversion the diversion that owns the copy
     */
    public InflowDiverter(FlowDiversionMethod source, Diversion diversion) {
        super(source, diversion);
        if (source instanceof InflowDiverter inflow) {
            tableName = inflow.tableName;
        }
    }

    @Override
    public DiversionType getMethodType() {
        return DiversionType.INFLOW_DIVERSION;
    }

    /** @return the name of the inflow-diversion table */
    public String getDiversionFunction() {
        return tableName;
    }

    /**
     * Sets the table as the file names it; nobody is told.
     *
     * @param name the name of the inflow-diversion table
     */
    public void setTableName(String name) {
        tableName = name == null ? "" : name;
        table = null;
    }

    /**
     * Sets the table and tells the diversion and the listeners when it changed.
     *
     * @param name the name of the inflow-diversion table
     */
    public void setDiversionFunction(String name) {
        if (!tableName.equals(name)) {
            setTableName(name);
            notifyListeners();
            getListeners().stream()
                    .filter(InflowDiverterListener.class::isInstance)
                    .map(InflowDiverterListener.class::cast)
                    .forEach(listener -> listener.onTextChanged(tableName));
        }
    }

    private RatingTable findTable() {
        DataRecord record = tableName.isEmpty() ? null : DataStore.find(tableName, DataType.INFLOW_DIVERSION_TABLE);
        return record instanceof RatingTable rating ? rating : null;
    }

    @Override
    public int validate() {
        int errors = super.validate();
        if (tableName.isEmpty()) {
            postError(NO_TABLE, new Object[] { getBasin().getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (findTable() == null) {
            postError(TABLE_NOT_FOUND, new Object[] { tableName, getBasin().getName() }, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errors++;
        }
        return errors;
    }

    @Override
    public void reset() {
        super.reset();
        table = findTable();
    }

    @Override
    public void routeFlow(TimeStep step, boolean updateState) {
        warnMethodChanged(updateState);
    }

    /**
     * Example: a table of inflows 0 and 100 diverting 0 and 40 diverts 10 of an inflow of 25.
     */
    @Override
    public void routeFlowState(TimeStep step) {
        double inflow = getParams().getEndValue(step);
        double diversion = 0.0;
        if (table != null) {
            boolean cfs = table.getYUnits().toUpperCase().contains("CFS");
            diversion = cfs ? table.interpolate(inflow / CMS_PER_CFS, 1) * CMS_PER_CFS : table.interpolate(inflow, 1);
        }
        applyDiversion(inflow, diversion);
    }

    @Override
    public int applyTable(String oldName, String newName, DataType type) {
        int changes = super.applyTable(oldName, newName, type);
        if (type == DataType.INFLOW_DIVERSION_TABLE && tableName.equalsIgnoreCase(oldName)) {
            setDiversionFunction(newName);
            changes++;
        }
        return changes;
    }

    @Override
    public int applyTable(String name, DataType type) {
        int changes = super.applyTable(name, type);
        if (type == DataType.INFLOW_DIVERSION_TABLE && tableName.equalsIgnoreCase(name)) {
            setDiversionFunction("");
            changes++;
        }
        return changes;
    }

    @Override
    public synchronized void printSummary(PrintWriter writer) {
        super.printSummary(writer);
        writer.println("     Inflow Diversion Table Name: " + tableName);
        writer.println("     End Flow Diverter:");
    }

    /**
     * Reads the limits, then the table name, up to the end of the method's block.
     */
    @Override
    public void readProperties(List<ParameterLine> lines) {
        super.readProperties(lines);
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("InflowDiversionTableName")) {
                setTableName(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("EndFlowDiverter") || line.key.equalsIgnoreCase("EndDiverter")) {
                line.done = true;
                break;
            }
        }
    }

    @Override
    public int readProperties(String method, List<ParameterLine> lines) {
        return readMethodBlock(method, lines);
    }

    @Override
    public int printDescription(PrintWriter writer) {
        super.printDescription(writer);
        writer.println("  End Flow Diverter:");
        return 0;
    }

    @Override
    protected void onChanged(Parameter<?> parameter) {
        notifyChange(parameter);
    }
}
