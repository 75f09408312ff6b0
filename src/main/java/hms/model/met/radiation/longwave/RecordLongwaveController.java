package hms.model.met.radiation.longwave;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Base of the methods whose records each fill their own longwave series, read from a gage or
 * computed from the air above them; the method's block holds no parameters of its own.
 */
abstract class RecordLongwaveController extends LongwaveRadiationController {

    /**
     * @param model the met model of the method
     */
    RecordLongwaveController(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the met model of the copy
     */
    RecordLongwaveController(LongwaveRadiationController source, MeteorologicModel model) {
        super(source, model);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Nothing is filled when the run starts after the latest change of every record; otherwise
     * each record changed since fills its series.
     */
    @Override
    public void computeLongwave(List<? extends MetRecord> elements, String suffix, Set<Measure> expectedMeasures) {
        AbstractComputeRun run = getComputeRun();
        ZonedDateTime startTime = run.getSimStart();
        if (startTime != null && startTime.isAfter(computeLastModifiedTime(elements))) {
            return;
        }
        List<MetRecord> one = new ArrayList<>();
        for (MetRecord record : elements) {
            one.clear();
            one.add(record);
            if (startTime != null && startTime.isAfter(computeLastModifiedTime(one))) {
                continue;
            }
            record.getLongwaveRadiation().initialize(run);
            Thread.yield();
        }
    }

    /**
     * @return the value the element's record filled for the step, or NaN when the model holds no
     *         record for it
     */
    @Override
    public double computeValue(SpatialElement basin, TimeStep tw) {
        LongwaveRadiationBase element = findElement(basin.getBasin().getName());
        return element != null ? element.getValue(tw) : Double.NaN;
    }

    /**
     * Reads the method's block up to its End line.
     */
    @Override
    public void markEndRecord(List<ParameterLine> props) {
        setNotifying(false);
        applyProperties(props);
        for (ParameterLine line : props) {
            if (!line.done && line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            }
        }
        setNotifying(true);
    }

    @Override
    public int writeParameters(PrintWriter out) {
        super.writeParameters(out);
        out.println("End:");
        return 0;
    }
}
