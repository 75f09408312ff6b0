package hms.model.met.radiation.longwave;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.ChangeEvent2;
import hms.model.met.MetModel2;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The methods whose records compute their longwave radiation from the air above them, each record
 * by a SkyLongwave element: Stefan-Boltzmann, Satterlund and Shapiro.
 */
abstract class SkyLongwaveController extends LongwaveRadiationController {

    /**
     * @param model the met model of the method
     */
    SkyLongwaveController(MetModel2 model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the met model of the copy
     */
    SkyLongwaveController(LongwaveRadiationController source, MetModel2 model) {
        super(source, model);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean getParent() {
        return true;
    }

    @Override
    public LongwaveRadiationBase createElement(MetRecord record) {
        return new SkyLongwave(record, getElementCount(), getMethod());
    }

    @Override
    public LongwaveRadiationBase copyElement(LongwaveRadiationBase source, MetRecord record) {
        // The source must be an element of a sky method; any other type fails the cast.
        return new SkyLongwave((SkyLongwave) source, record);
    }

    /**
     * Nothing is computed when the run starts after the latest change of every record; otherwise
     * each record changed since computes its series.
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
     * @return the value the element's record computed for the step, or NaN when the model holds no
     *         record for it
     */
    @Override
    public double computeValue(SpatialElement basin, TimeStep tw) {
        LongwaveRadiationBase element = findElement(basin.getBasin().getName());
        return element != null ? element.getValue(tw) : Double.NaN;
    }

    /**
     * Reads the method's block up to its End line; the methods hold no parameters of their own.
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
        // The methods read no data sets of their own.
    }
}
