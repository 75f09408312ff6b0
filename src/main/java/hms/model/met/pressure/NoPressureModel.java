package hms.model.met.pressure;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * No atmospheric pressure: the records hold no pressure component and every pressure asked for is
 * undefined.
 */
public class NoPressureModel extends PressureModel {

    /**
     * @param model the owning model
     */
    NoPressureModel(MeteorologicModel model) {
        super(model);
    }

    @Override
    public PressureMethod getType() {
        return PressureMethod.NO_PRESSURE;
    }

    /**
     * The block holds no records of its own, so it ends after its heading; without its end the
     * next method's block would be read as part of it.
     */
    @Override
    public int writeRecords(PrintWriter writer) {
        super.writeRecords(writer);
        writer.println("End:");
        return 0;
    }

    /**
     * Reads the block's common lines and its end, which {@link #writeRecords} writes.
     */
    @Override
    public void readParameters(List<ParameterLine> lines) {
        super.readParameters(lines);
        lines.stream().filter(line -> !line.done && line.key.equalsIgnoreCase("End")).findFirst().ifPresent(line -> line.done = true);
    }

    @Override
    public PressureSourceBase createSource(MetRecord record) {
        return null;
    }

    @Override
    public PressureSourceBase copySource(PressureSourceBase source, MetRecord record) {
        return null;
    }

    @Override
    public void computeAll(List<? extends MetRecord> records, String name, Set<Measure> measures) {
        // Nothing to fill.
    }

    @Override
    public double getPressure(SpatialElement element, TimeStep step) {
        return Double.NaN;
    }

    @Override
    public double[] getPressures(SpatialElement[] elements, TimeStep step) {
        double[] values = new double[elements.length];
        Arrays.fill(values, Double.NaN);
        return values;
    }
}
