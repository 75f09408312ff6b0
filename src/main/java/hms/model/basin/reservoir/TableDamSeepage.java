package hms.model.basin.reservoir;

import hms.model.basin.BasinElement;
import hms.model.basin.hydraulics.ControlStructureMethod;
import hms.model.data.grid.DataType;

import java.io.PrintWriter;

/**
 * Seepage through a dam by two tables of flow over elevation: the flow from the pool to the
 * tailwater by the pool's elevation, less the flow back from the tailwater by the tailwater's
 * elevation. A negative flow returns water to the pool.
 */
public class TableDamSeepage extends DamSeepage {

    private String poolToTailwaterTableName = "";
    private String tailwaterToPoolTableName = "";
    private double[][] poolToTailwater;
    private double[][] tailwaterToPool;

    /**
     * @param owner the reservoir that owns the dam
     */
    public TableDamSeepage(BasinElement owner) {
        super(owner);
    }

    @Override
    public ControlStructureMethod getType() {
        return ControlStructureMethod.TABLE_SEEPAGE;
    }

    /** @return the name of the table of seepage from the pool by its elevation */
    public String getPoolToTailwaterTableName() {
        return poolToTailwaterTableName;
    }

    /** @return the name of the table of seepage back from the tailwater by its elevation */
    public String getTailwaterToPoolTableName() {
        return tailwaterToPoolTableName;
    }

    @Override
    public double getFlow(double stage) {
        if (poolToTailwater == null) {
            poolToTailwater = readTable(poolToTailwaterTableName, DataType.STAGE_FLOW_TABLE);
        }
        if (tailwaterToPool == null) {
            tailwaterToPool = readTable(tailwaterToPoolTableName, DataType.STAGE_FLOW_TABLE);
        }
        double flow = poolToTailwater == null ? 0.0 : lookup(poolToTailwater[0], poolToTailwater[1], stage);
        if (tailwaterToPool != null && hasTailwater()) {
            flow -= lookup(tailwaterToPool[0], tailwaterToPool[1], getTailwater());
        }
        return flow;
    }

    @Override
    public void reset() {
        poolToTailwater = null;
        tailwaterToPool = null;
    }

    @Override
    protected boolean readProperty(String key, String value) {
        if (key.equalsIgnoreCase("Pool-To-TailwaterTable")) {
            poolToTailwaterTableName = value;
        } else if (key.equalsIgnoreCase("Tailwater-To-PoolTable")) {
            tailwaterToPoolTableName = value;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     Pool-To-Tailwater Table: " + poolToTailwaterTableName);
        if (!tailwaterToPoolTableName.isEmpty()) {
            pw.println("     Tailwater-To-Pool Table: " + tailwaterToPoolTableName);
        }
    }
}
