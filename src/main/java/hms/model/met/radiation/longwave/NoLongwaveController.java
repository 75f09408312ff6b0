package hms.model.met.radiation.longwave;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * No longwave radiation: each record holds an element that supplies no values, and every value
 * asked for is undefined.
 */
public class NoLongwaveController extends LongwaveRadiationController {

    /**
     * @param model the met model of the method
     */
    NoLongwaveController(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the met model of the copy
     */
    NoLongwaveController(LongwaveRadiationController source, MeteorologicModel model) {
        super(source, model);
    }

    @Override
    public LongwaveMethod getMethod() {
        return LongwaveMethod.NO_LONGWAVE;
    }

    @Override
    public Set<Measure> latestDataTime() {
        return Collections.emptySet();
    }

    @Override
    public LongwaveRadiationBase createElement(MetRecord record) {
        return new NoLongwaveElement(record, getElementCount());
    }

    @Override
    public LongwaveRadiationBase copyElement(LongwaveRadiationBase source, MetRecord record) {
        return new NoLongwaveElement(source, record);
    }

    /**
     * The elements have no DSS records to check.
     */
    @Override
    public boolean matches(AbstractComputeRun source, List<MetComponent> actual) {
        return true;
    }

    /**
     * The elements supply no values, so none has errors.
     */
    @Override
    public int validate(List<? extends MetRecord> datasets) {
        return 0;
    }

    /**
     * The elements hold nothing to reset.
     */
    @Override
    public void updateElements(List<? extends MetRecord> records) {
        // nothing to reset
    }

    @Override
    public void computeLongwave(List<? extends MetRecord> elements, String suffix, Set<Measure> expectedMeasures) {
        // nothing to compute
    }

    @Override
    public double computeValue(SpatialElement basin, TimeStep tw) {
        return Double.NaN;
    }

    @Override
    public void markEndRecord(List<ParameterLine> props) {
        applyProperties(props);
        for (ParameterLine line : props) {
            if (!line.done && line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            }
        }
    }

    @Override
    public int writeParameters(PrintWriter out) {
        super.writeParameters(out);
        out.println("End:");
        return 0;
    }

    @Override
    public void collectItems(DataChangeSet items) {
        // no data sets
    }
}
