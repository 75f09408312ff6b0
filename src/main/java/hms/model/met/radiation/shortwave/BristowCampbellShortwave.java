package hms.model.met.radiation.shortwave;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The Bristow-Campbell shortwave method: the radiation of each record follows from the day's
 * range of its air temperature, with a coefficient for each month.
 */
public class BristowCampbellShortwave extends ShortwaveMethod {

    /**
     * @param model the owning model
     */
    BristowCampbellShortwave(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the owning model of the copy
     */
    BristowCampbellShortwave(BristowCampbellShortwave source, MeteorologicModel model) {
        super(source, model);
    }

    @Override
    public ShortwaveMethodType getMethod() {
        return ShortwaveMethodType.BRISTOW_CAMPBELL;
    }

    @Override
    public boolean getParent() {
        return getMethod().getParent();
    }

    /**
     * The radiation follows from the air temperature.
     */
    @Override
    public Set<Measure> latestDataTime() {
        return EnumSet.of(Measure.AIR_TEMPERATURE);
    }

    @Override
    public ShortwaveRadiationBase createElement(MetRecord center) {
        return new GriddedBristowCampbellMethod(center, getIntervalMinutes());
    }

    @Override
    public ShortwaveRadiationBase createElement(ShortwaveRadiationBase source, MetRecord center) {
        return new GriddedBristowCampbellMethod((GriddedBristowCampbellMethod) source, center);
    }

    /**
     * Computes the series of each record whose data changed after the run's start.
     */
    @Override
    public void processRecords(List<? extends MetRecord> centers, String pathname, Set<Measure> updatedTypes) {
        AbstractComputeRun run = getComputeRun();
        ZonedDateTime start = run.getSimStart();
        for (MetRecord center : centers) {
            if (start != null && start.isAfter(computeLastModifiedTime(List.of(center)))) {
                continue;
            }
            ShortwaveRadiationBase element = center.getShortwaveRadiation();
            if (element != null) {
                element.applyProject(run);
            }
        }
    }

    /**
     * An element takes the series computed for its record.
     */
    @Override
    public double computeValue(SpatialElement element, TimeStep step) {
        ShortwaveRadiationBase radiation = findElement(element.getBasin().getName());
        return radiation == null ? Double.NaN : radiation.getShortWaveValue(step);
    }

    @Override
    public void collectItems(DataChangeSet items) {
        // The method reads no data of its own.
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
