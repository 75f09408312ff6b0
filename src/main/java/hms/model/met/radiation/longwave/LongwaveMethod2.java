package hms.model.met.radiation.longwave;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.ChangeEvent2;
import hms.model.met.Measure;
import hms.model.met.MetModel2;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Longwave radiation read from gages: each record names its own radiation gage, whose values are
 * copied into the record's series before a run.
 */
public class LongwaveMethod2 extends LongwaveRadiationController {

    /**
     * @param model the met model of the method
     */
    LongwaveMethod2(MetModel2 model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the met model of the copy
     */
    LongwaveMethod2(LongwaveRadiationController source, MetModel2 model) {
        super(source, model);
    }

    @Override
    public LongwaveMethod getMethod() {
        return LongwaveMethod.GAGE_LONGWAVE;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Set<Measure> latestDataTime() {
        return Collections.emptySet();
    }

    @Override
    public LongwaveRadiationBase createElement(MetRecord record) {
        return new LongwaveGage(record, getElementCount());
    }

    @Override
    public LongwaveRadiationBase copyElement(LongwaveRadiationBase source, MetRecord record) {
        // The source must be a gage element; any other type fails the cast.
        return new LongwaveGage((LongwaveGage) source, record);
    }

    /**
     * Nothing is read when the run starts after the latest change of every record; otherwise each
     * record changed since is read on its own.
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
     * @return the value the element's record read for the step, or NaN when the model holds no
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

    @Override
    public void collectItems(ChangeEvent2 items) {
        // The gages are collected by the records' elements.
    }
}
