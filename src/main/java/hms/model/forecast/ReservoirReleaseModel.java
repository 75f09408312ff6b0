package hms.model.forecast;

import hec.heclib.util.HecDouble;

import hms.model.TimeStep;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.BaseRoute;
import hms.model.basin.reservoir.StateVariable;
import hms.model.data.gage.GageType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The release a forecast alternative sets for one reservoir with outlet structures: its outflow
 * at the start of the run. An unset release leaves the reservoir's own initial condition.
 */
public class ReservoirReleaseModel extends Adjustment {

    private final String reservoirName;
    private HecDouble release;

    /**
     * @param reservoirName the name of the reservoir
     * @param alternative the alternative the group belongs to
     */
    public ReservoirReleaseModel(String reservoirName, ForecastAlternative alternative) {
        super(alternative);
        this.reservoirName = reservoirName;
        this.release = new HecDouble();
    }

    /**
     * Copies a group for a reservoir of another name or alternative.
     *
     * @param other the group to copy
     * @param reservoirName the name of the reservoir
     * @param alternative the alternative the copy belongs to
     */
    public ReservoirReleaseModel(ReservoirReleaseModel other, String reservoirName, ForecastAlternative alternative) {
        super(other, alternative);
        this.reservoirName = reservoirName;
        this.release = new HecDouble(other.getRelease());
    }

    /**
     * @return the name of the reservoir
     */
    @Override
    public String getName() {
        return reservoirName;
    }

    /**
     * @return the name of the reservoir
     */
    public String getReservoirName() {
        return reservoirName;
    }

    /**
     * @return the release; unset when the reservoir keeps its own initial condition
     */
    public HecDouble getRelease() {
        return release;
    }

    /**
     * @param value the release; an unset value leaves the reservoir's own initial condition
     */
    public void setRelease(HecDouble value) {
        release = new HecDouble(value);
        fireChanged();
    }

    /**
     * The group sets its release on the compute's copy of the reservoir, so nothing of the basin
     * model's reservoir is kept here.
     *
     * @param reservoir the reservoir of the basin model the group is kept for
     */
    public void addReservoir(ReservoirElement reservoir) {
    }

    /**
     * Sets the reservoir's initial outflow to the release when one is set.
     *
     * @param reservoir the reservoir of the compute
     */
    public void apply(ReservoirElement reservoir) {
        BaseRoute route = reservoir.getRoute();
        if (release.isDefined() && route != null) {
            route.setInitialValue(StateVariable.OUTFLOW, new HecDouble(release));
        }
    }

    /**
     * Sets the release at the step where the forecast starts; the reservoir then carries on from
     * it, as it does from an initial condition.
     *
     * @param dates the step at the forecast time
     * @param reservoir the reservoir of the compute
     */
    public void apply(TimeStep dates, ReservoirElement reservoir) {
        apply(reservoir);
    }

    /**
     * @param precision the number of decimals the release is shown with
     */
    public void applyScale(int precision) {
        release.setPrecision(precision);
    }

    /**
     * The release is a value, not a data series, so a renamed series changes nothing here.
     *
     * @param oldName the old name of the series
     * @param newName the new name of the series
     * @param type the kind of series
     */
    public void renameData(String oldName, String newName, GageType type) {
    }

    /**
     * Clears the release, so a group removed from its alternative sets nothing.
     */
    public void dispose() {
        release = new HecDouble();
    }

    /**
     * Reads the release from its block; the caller starts the block at the reservoir's name.
     *
     * @param lines the lines of the block, its end line included
     */
    @Override
    public void readProperties(List<ParameterLine> lines) {
        super.readProperties(lines);
        setEventsEnabled(false);
        for (ParameterLine line : lines) {
            if (!line.done && line.key.equalsIgnoreCase("Release")) {
                setRelease(new HecDouble(Double.parseDouble(line.value), 2));
                line.done = true;
            }
        }
        setEventsEnabled(true);
    }

    /**
     * Writes the block, only when a release is set.
     *
     * @param writer the forecast file
     */
    @Override
    public void writeProperties(PrintWriter writer) {
        if (release.isDefined()) {
            writer.println();
            writer.println("     Reservoir Adjustment: " + reservoirName);
            super.writeProperties(writer);
            writer.println("     Release: " + release);
            writer.println("     End Reservoir Adjustment: ");
        }
    }
}
