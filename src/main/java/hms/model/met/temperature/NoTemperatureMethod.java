package hms.model.met.temperature;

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
 * No air temperature: the records hold no temperature component and every temperature asked for
 * is undefined.
 */
public class NoTemperatureMethod extends AirTemperatureMethod {

    /**
     * @param model the owning model
     */
    NoTemperatureMethod(MeteorologicModel model) {
        super(model);
    }

    @Override
    public TemperatureMethod getTemperatureType() {
        return TemperatureMethod.NO_TEMPERATURE;
    }

    @Override
    public boolean isGageBased() {
        return false;
    }

    /**
     * The block holds no records of its own, so it ends after its heading; without its end the
     * next method's block would be read as part of it.
     */
    @Override
    public int writeReport(PrintWriter out) {
        super.writeReport(out);
        out.println("End:");
        return 0;
    }

    /**
     * Reads the block's common lines and its end, which {@link #writeReport} writes.
     */
    @Override
    public void readParameters(List<ParameterLine> lines) {
        super.readParameters(lines);
        lines.stream().filter(line -> !line.done && line.key.equalsIgnoreCase("End")).findFirst().ifPresent(line -> line.done = true);
    }

    /**
     * The records hold no component.
     */
    @Override
    public MetDataSource createComponent(MetRecord record) {
        return null;
    }

    @Override
    public MetDataSource copyComponent(MetDataSource source, MetRecord record) {
        return null;
    }

    @Override
    public void updateFromBasins(List<? extends MetRecord> records, String name, Set<Measure> measures) {
        // Nothing to fill.
    }

    @Override
    public double getTemperature(SpatialElement element, TimeStep step) {
        return Double.NaN;
    }

    @Override
    public double[] getTemperatures(SpatialElement[] elements, TimeStep step) {
        return undefined(elements);
    }

    @Override
    public double getMinTemperature(SpatialElement element, TimeStep step) {
        return Double.NaN;
    }

    @Override
    public double[] getMinTemperatures(SpatialElement[] elements, TimeStep step) {
        return undefined(elements);
    }

    @Override
    public double getMaxTemperature(SpatialElement element, TimeStep step) {
        return Double.NaN;
    }

    @Override
    public double[] getMaxTemperatures(SpatialElement[] elements, TimeStep step) {
        return undefined(elements);
    }

    @Override
    public double getDailyAverage(SpatialElement element, TimeStep step) {
        return Double.NaN;
    }

    @Override
    public double[] getDailyAverages(SpatialElement[] elements, TimeStep step) {
        return undefined(elements);
    }

    /**
     * @return one undefined value for each element
     */
    private static double[] undefined(SpatialElement[] elements) {
        double[] values = new double[elements.length];
        Arrays.fill(values, Double.NaN);
        return values;
    }
}
