package hms.model.met.radiation.shortwave;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * No shortwave radiation: the records hold no shortwave component and every value asked for is
 * undefined.
 */
public class NoShortwave extends ShortwaveMethod {

    /**
     * @param model the owning model
     */
    NoShortwave(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the owning model of the copy
     */
    NoShortwave(ShortwaveMethod source, MeteorologicModel model) {
        super(source, model);
    }

    @Override
    public ShortwaveMethodType getMethod() {
        return ShortwaveMethodType.NO_SHORTWAVE;
    }

    @Override
    public boolean getParent() {
        return false;
    }

    @Override
    public Set<Measure> latestDataTime() {
        return Collections.emptySet();
    }

    @Override
    public ShortwaveRadiationBase createElement(MetRecord center) {
        return null;
    }

    @Override
    public ShortwaveRadiationBase createElement(ShortwaveRadiationBase source, MetRecord center) {
        return null;
    }

    /**
     * No record holds a component, so none has a data time that could be newer than a run.
     */
    @Override
    public ZonedDateTime computeTime(List<?> centers) {
        return DateTimes.minDateTime;
    }

    /**
     * No record holds a component to check.
     */
    @Override
    public int validateAll(List<? extends MetRecord> validate) {
        return 0;
    }

    @Override
    public void updateAll(List<? extends MetRecord> currentList) {
        // No components to prepare.
    }

    @Override
    public void processRecords(List<? extends MetRecord> centers, String pathname, Set<Measure> updatedTypes) {
        // Nothing to compute.
    }

    @Override
    public double computeRadiation(SpatialElement element, TimeStep step) {
        return Double.NaN;
    }

    @Override
    public void collectItems(DataChangeSet items) {
        // No data.
    }

    @Override
    public void readParameters(List<ParameterLine> lines) {
        applyProperties(lines);
        for (ParameterLine line : lines) {
            if (!line.done && line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            }
        }
    }

    @Override
    public int writeSummary(PrintWriter writer) {
        super.writeSummary(writer);
        writer.println("End:");
        return 0;
    }
}
