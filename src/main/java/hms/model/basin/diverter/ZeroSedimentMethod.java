package hms.model.basin.diverter;

import hms.MessagePoster;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.basin.erosion.GrainClassValues;
import hms.model.basin.erosion.ConcentrationStore;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Diverts no sediment: all the sediment that flows in passes on downstream.
 */
public class ZeroSedimentMethod extends SedimentDiversionMethod {

    /**
     * @param diversion the diversion that owns the method
     */
    public ZeroSedimentMethod(Diversion diversion) {
        super(diversion);
    }

    /**
     * The method has no values, so nothing is taken from the source.
     *
     * @param source the method copied
     * @param diversion the diversion that owns the copy
     */
    public ZeroSedimentMethod(SedimentDiversionMethod source, Diversion diversion) {
        super(source, diversion);
    }

    @Override
    public SedimentMethod getType() {
        return SedimentMethod.ZERO;
    }

    /** The method has no values to show. */
    @Override
    public void setIterations(int precision) {
    }

    /** The method has no values to check. */
    @Override
    public int computeCount(MessagePoster poster) {
        return 0;
    }

    @Override
    public void applyUnits(TimeStep step) {
        ConcentrationStore outflow = getPrimaryStore();
        if (outflow == null) {
            return;
        }
        GrainClassValues inflow = getConcentrationStore().getValues(step);
        outflow.setValues(step, inflow);
        getSecondaryStore().setValues(step, new GrainClassValues(getSoilProfile()));
    }

    /** The method has no values to copy. */
    @Override
    public void copyFrom(SedimentDiversionMethod that) {
    }

    /**
     * Consumes the lines up to the end of the method's block.
     */
    @Override
    public void applyInputs(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (!line.done && line.key.equalsIgnoreCase("EndSedimentMethod")) {
                line.done = true;
                break;
            }
        }
    }

    @Override
    public synchronized void writeSummary(PrintWriter out) {
        super.writeSummary(out);
        out.println("     End Sediment Method:");
    }
}
