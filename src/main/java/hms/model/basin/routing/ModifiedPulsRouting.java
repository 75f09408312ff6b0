package hms.model.basin.routing;

import hms.UnitDimension;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Modified Puls routing on a storage-outflow table. Each of the N subreaches holds 1/N of the
 * table's storage, and continuity over a step, (I1 + I2) + (2 S1 / dt - O1) = 2 S2 / dt + O2, is
 * solved for O2 by reading the storage-indication column 2 S / dt + O of the table. Past the
 * table's last row the column is extended by its last segment, so no inflow is lost.
 */
public class ModifiedPulsRouting extends RoutingMethod {

    /** Posted when the table's storage or outflow does not increase: the table and the reach. */
    static final int TABLE_NOT_INCREASING = 41203;

    private String storageOutflowTableName = "";
    private String elevationDischargeTableName = "";
    /** The table's outflow column, in m3/s. */
    private double[] outflows;
    /** The storage-indication column of one subreach, 2 S / (N dt) + O, in m3/s. */
    private double[] indications;
    /** The flow at each subreach boundary at the start of the step; index 0 is the inflow. */
    private double[] flows;

    /**
     * @param reach the reach that routes through the method
     */
    public ModifiedPulsRouting(ReachElement reach) {
        super(reach, true);
        addParameter(RoutingParameter.SUBREACHES);
    }

    @Override
    public RouteMethod getMethodType() {
        return RouteMethod.MODIFIED_PULS;
    }

    /** @return the name of the storage-outflow table */
    public String getStorageOutflowTableName() {
        return storageOutflowTableName;
    }

    /** @return the name of the elevation-discharge table, empty when there is none */
    public String getElevationDischargeTableName() {
        return elevationDischargeTableName;
    }

    @Override
    protected boolean readRecord(ParameterLine line) {
        if (line.key.equalsIgnoreCase("Storage-OutflowTable")) {
            storageOutflowTableName = line.value;
        } else if (line.key.equalsIgnoreCase("Elevation-DischargeTable")) {
            elevationDischargeTableName = line.value;
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void writeOtherRecords(PrintWriter writer) {
        writer.println("     Storage-Outflow Table: " + storageOutflowTableName);
        if (!elevationDischargeTableName.isEmpty()) {
            writer.println("     Elevation-Discharge Table: " + elevationDischargeTableName);
        }
    }

    /**
     * @return the storage and outflow columns in m3 and m3/s, or null when the table cannot be
     *         read or its columns do not both increase; a message is posted then
     */
    private double[][] loadStorageOutflow() {
        double[][] table = loadTable(storageOutflowTableName, DataType.STORAGE_OUTFLOW_TABLE,
                UnitDimension.VOLUME_LARGE, UnitDimension.VOLUME_SMALL);
        if (table != null) {
            for (int i = 1; i < table[0].length; i++) {
                if (table[0][i] <= table[0][i - 1] || table[1][i] < table[1][i - 1]) {
                    post(TABLE_NOT_INCREASING, ErrorLevel.ERROR, storageOutflowTableName, getReachName());
                    return null;
                }
            }
        }
        return table;
    }

    @Override
    public int validate() {
        int errors = super.validate();
        if (loadStorageOutflow() == null) {
            errors++;
        }
        return errors;
    }

    @Override
    protected void start(TimeStep first, double inflow, double outflow) {
        double[][] table = loadStorageOutflow();
        if (table == null) {
            throw new IllegalStateException("no storage-outflow table for reach " + getReachName());
        }
        int count = Math.max(1, (int) Math.round(value(RoutingParameter.SUBREACHES, 1.0)));
        double seconds = first.getIntervalMinutes() * 60.0;
        outflows = table[1];
        indications = new double[outflows.length];
        for (int i = 0; i < outflows.length; i++) {
            indications[i] = 2.0 * table[0][i] / (count * seconds) + outflows[i];
        }
        flows = new double[count + 1];
        Arrays.fill(flows, outflow);
        flows[0] = inflow;
    }

    /**
     * The outflow at the end of the step, from the storage indication 2 S2 / dt + O2.
     *
     * @param indication the storage indication, in m3/s
     * @return the outflow, never below zero
     */
    private double outflowFor(double indication) {
        return Math.max(0.0, interpolate(indications, outflows, indication, true));
    }

    @Override
    protected double advance(double seconds, double inflowStart, double inflowEnd, double outflowStart) {
        double upstreamStart = flows[0];
        flows[0] = inflowEnd;
        for (int j = 1; j < flows.length; j++) {
            double start = flows[j];
            double indicationStart = interpolate(outflows, indications, start, true);
            flows[j] = outflowFor(upstreamStart + flows[j - 1] + indicationStart - 2.0 * start);
            upstreamStart = start;
        }
        return flows[flows.length - 1];
    }
}
