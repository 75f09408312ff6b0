package hms.model.basin.routing;

import hms.UnitDimension;
import hms.model.TimeStep;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;

/**
 * Lag and K routing: the inflow is lagged as in lag routing, then attenuated by a linear reservoir
 * of storage constant K, dS/dt = I - O with S = K O, by the trapezoidal rule over each step. The
 * lag may instead be read from an inflow-lag table at the step's inflow, in minutes, and K from an
 * outflow-K table at the step's starting outflow, in hours.
 */
public class LagAndKRouting extends LagRouting {

    private boolean constantLag = true;
    private boolean constantK = true;
    private String inflowLagTableName = "";
    private String outflowKTableName = "";
    private double[][] lagTable;
    private double[][] kTable;
    private double laggedStart;

    /**
     * @param reach the reach that routes through the method
     */
    public LagAndKRouting(ReachElement reach) {
        super(reach, true);
        addParameter(RoutingParameter.K);
    }

    @Override
    public RouteMethod getMethodType() {
        return RouteMethod.LAG_AND_K;
    }

    /** @return true when the lag is the constant parameter rather than the inflow-lag table */
    public boolean isConstantLag() {
        return constantLag;
    }

    /** @return true when K is the constant parameter rather than the outflow-K table */
    public boolean isConstantK() {
        return constantK;
    }

    /** @return the name of the inflow-lag table */
    public String getInflowLagTableName() {
        return inflowLagTableName;
    }

    /** @return the name of the outflow-K table */
    public String getOutflowKTableName() {
        return outflowKTableName;
    }

    @Override
    protected boolean isRequired(RoutingParameter type) {
        return type == RoutingParameter.LAG ? constantLag : constantK;
    }

    @Override
    protected boolean readRecord(ParameterLine line) {
        if (line.key.equalsIgnoreCase("ConstantLag")) {
            constantLag = line.value.equalsIgnoreCase("Yes");
        } else if (line.key.equalsIgnoreCase("ConstantK")) {
            constantK = line.value.equalsIgnoreCase("Yes");
        } else if (line.key.equalsIgnoreCase("Inflow-LagTable")) {
            inflowLagTableName = line.value;
        } else if (line.key.equalsIgnoreCase("Outflow-KTable")) {
            outflowKTableName = line.value;
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void writeOtherRecords(PrintWriter writer) {
        writer.println("     Constant Lag: " + (constantLag ? "Yes" : "No"));
        writer.println("     Constant K: " + (constantK ? "Yes" : "No"));
        if (!inflowLagTableName.isEmpty()) {
            writer.println("     Inflow-Lag Table: " + inflowLagTableName);
        }
        if (!outflowKTableName.isEmpty()) {
            writer.println("     Outflow-K Table: " + outflowKTableName);
        }
    }

    @Override
    public int validate() {
        int errors = super.validate();
        if (!constantLag && loadLagTable() == null) {
            errors++;
        }
        if (!constantK && loadKTable() == null) {
            errors++;
        }
        return errors;
    }

    private double[][] loadLagTable() {
        return loadTable(inflowLagTableName, DataType.INFLOW_LAG_TABLE, UnitDimension.VOLUME_SMALL, UnitDimension.NON_DIMENSIONAL);
    }

    private double[][] loadKTable() {
        return loadTable(outflowKTableName, DataType.OUTFLOW_K_TABLE, UnitDimension.VOLUME_SMALL, UnitDimension.NON_DIMENSIONAL);
    }

    @Override
    protected void start(TimeStep first, double inflow, double outflow) {
        super.start(first, inflow, outflow);
        lagTable = constantLag ? null : loadLagTable();
        kTable = constantK ? null : loadKTable();
        laggedStart = inflow;
    }

    @Override
    protected double getLagSeconds() {
        if (lagTable == null) {
            return super.getLagSeconds();
        }
        return interpolate(lagTable[0], lagTable[1], lagged(0.0), false) * 60.0;
    }

    /**
     * Example: K of 1 hour on a 1 hour step, lagged inflows 10 and 20 and starting outflow 10 give
     * (3600 * 30 + 3600 * 10) / 10800 = 13.33.
     */
    @Override
    protected double advance(double seconds, double inflowStart, double inflowEnd, double outflowStart) {
        double laggedEnd = super.advance(seconds, inflowStart, inflowEnd, outflowStart);
        double k = (kTable == null ? value(RoutingParameter.K, 0.0)
                : interpolate(kTable[0], kTable[1], outflowStart, false)) * 3600.0;
        double outflow = k <= 0.0 ? laggedEnd
                : (seconds * (laggedStart + laggedEnd) + (2.0 * k - seconds) * outflowStart) / (2.0 * k + seconds);
        laggedStart = laggedEnd;
        return outflow;
    }
}
