package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.data.DataChangeSet;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

/**
 * A pump station of identical units that lifts water from the pool. The units switch on when the
 * pool rises to the switch-on elevation and off when it falls to the switch-off elevation, each
 * after its minimum rest or run time; while on they pump the flow that the head between the
 * discharge (or the tailwater, when higher) and the pool gives, as long as the pool stands over the
 * intake.
 */
public abstract class Pump extends HydraulicLink {

    private final ParameterValue units;
    private final ParameterValue intakeElevation;
    private final ParameterValue outletElevation;
    private final ParameterValue onElevation;
    private final ParameterValue offElevation;
    private final ParameterValue minRunTime;
    private final ParameterValue minRestTime;

    private boolean running;
    private Boolean trial;
    private boolean frozen;
    private LocalDateTime switchedAt;
    private RatingCurve tailwaterRating;
    private double tailwaterStage = MISSING;
    private double lastDischarge;

    /**
     * @param owner the reservoir or diversion that owns the pump
     */
    protected Pump(BasinElement owner) {
        super(owner);
        units = addValue("NumberOfUnits", 1.0, 100.0, UnitDimension.NON_DIMENSIONAL, "", "");
        units.setValue(1.0, 0);
        intakeElevation = addElevation("IntakeElevation");
        outletElevation = addElevation("DischargeElevation");
        onElevation = addElevation("SwitchOnElevation");
        offElevation = addElevation("SwitchOffElevation");
        minRunTime = addValue("MinimumRunTime", 0.0, 1.0E6, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN");
        minRestTime = addValue("MinimumRestTime", 0.0, 1.0E6, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN");
    }

    private ParameterValue addElevation(String key) {
        return addValue(key, -500.0, 10000.0, UnitDimension.LENGTH_MEDIUM, "M", "FT");
    }

    @Override
    public abstract PumpType getType();

    /**
     * The flow of one unit at a head.
     *
     * @param head the static head the unit lifts against
     * @return the flow
     */
    protected abstract double unitFlow(double head);

    // ------------------------------------------------------------------
    // Operation
    // ------------------------------------------------------------------

    /**
     * Switches the units by the pool elevation at the start of a step; the first step switches
     * them without waiting, and a step routed without state updates leaves them as they are.
     */
    @Override
    public void setStage(double stage, LocalDateTime time) {
        boolean next = decide(stage, time);
        if (switchedAt == null || next != running) {
            running = next;
            switchedAt = time;
        }
        trial = null;
    }

    /**
     * Tries a pool elevation while a diversion solves for its stage: the discharge is read as the
     * units would run at that elevation, without switching them.
     *
     * @param stage the pool elevation tried
     * @param time the time
     */
    public void update(double stage, LocalDateTime time) {
        trial = decide(stage, time);
    }

    /**
     * @return whether the units run after the pool reaches an elevation at a time
     */
    private boolean decide(double stage, LocalDateTime time) {
        if (switchedAt == null) {
            return stage >= si(onElevation);
        }
        if (frozen || time == null) {
            return running;
        }
        long minutes = Duration.between(switchedAt, time).toMinutes();
        if (running && stage <= si(offElevation) && minutes >= si(minRunTime)) {
            return false;
        }
        if (!running && stage >= si(onElevation) && minutes >= si(minRestTime)) {
            return true;
        }
        return running;
    }

    /**
     * The flow of the running units at a pool elevation; none while off or with the pool at or
     * below the intake.
     *
     * @param stage the pool elevation
     * @return the flow
     */
    public double getDischarge(double stage) {
        boolean on = trial != null ? trial : running;
        if (!on || stage <= si(intakeElevation)) {
            return 0.0;
        }
        double downstream = si(outletElevation);
        if (tailwaterRating != null) {
            double tail = tailwaterRating.getStage(lastDischarge, false);
            if (tail != MISSING) {
                downstream = Math.max(downstream, tail);
            }
        } else if (tailwaterStage != MISSING) {
            downstream = Math.max(downstream, tailwaterStage);
        } else if (hasTailwater()) {
            downstream = Math.max(downstream, getTailwater());
        }
        double flow = Math.max(1.0, Math.round(si(units))) * Math.max(0.0, unitFlow(downstream - stage));
        lastDischarge = flow;
        return flow;
    }

    @Override
    public double getFlow(double stage) {
        return getDischarge(stage);
    }

    /**
     * Routes a step of a diversion's pump: a step routed without state updates leaves the units
     * switched as they are.
     *
     * @param ts the step
     * @param updateState true to let the pool switch the units
     */
    public void routeFlow(TimeStep ts, boolean updateState) {
        frozen = !updateState;
    }

    /**
     * @param rating the rating that gives the tailwater from the pumped flow, or null
     */
    public void setTailwaterRating(RatingCurve rating) {
        tailwaterRating = rating;
    }

    /**
     * @param stage a fixed tailwater elevation, or -Float.MAX_VALUE for none
     */
    public void setTailwaterStage(double stage) {
        tailwaterStage = stage;
    }

    /**
     * The units start off and switch freely at the first step.
     */
    @Override
    public void reset() {
        running = false;
        trial = null;
        frozen = false;
        switchedAt = null;
        lastDischarge = 0.0;
    }

    /**
     * Checks the pump before a compute.
     *
     * @return the number of problems
     */
    public int validate() {
        return countProblems();
    }

    /**
     * The minimum run and rest times may stay unset, as the pump editor shows them optional: the
     * units then switch as soon as the pool reaches the switch elevations.
     */
    @Override
    protected boolean isOptional(String key) {
        return key.equals("MinimumRunTime") || key.equals("MinimumRestTime");
    }

    /**
     * Adds the tables the pump reads to a run's list of data; the base pump reads none.
     */
    public void onRunEvent(DataChangeSet e) {
    }

    // ------------------------------------------------------------------
    // Records
    // ------------------------------------------------------------------

    /**
     * Reads the pump's records.
     *
     * @return the number of records read
     */
    public int applyProperties(List<ParameterLine> lines) {
        long before = lines.stream().filter(l -> l.done).count();
        readProperties(lines);
        return (int) (lines.stream().filter(l -> l.done).count() - before);
    }

    /**
     * Writes the pump's records.
     *
     * @return 0
     */
    public int printDescription(PrintWriter pw) {
        writeSummary(pw);
        return 0;
    }

    /**
     * Writes the pump's records, as {@link #printDescription(PrintWriter)}.
     */
    public void printSummary(PrintWriter pw) {
        pw.println("     Pump: " + getType());
        writeSummary(pw);
        pw.println("     End Pump:");
    }

    /**
     * @param precision the decimal places the pump's values are shown with
     */
    public void setPrecision(int precision) {
        for (ParameterValue value : values().values()) {
            value.getHecDouble().setPrecision(precision);
        }
    }

    // ------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------

    /** @return the number of units */
    public ParameterValue getNumberOfUnits() {
        return units;
    }

    /** @return the number of units */
    public ParameterValue getNumberOfPumps() {
        return units;
    }

    /** @return the intake elevation */
    public ParameterValue getIntakeElevation() {
        return intakeElevation;
    }

    /** @return the discharge elevation */
    public ParameterValue getOutletElevation() {
        return outletElevation;
    }

    /** @return the discharge elevation */
    public ParameterValue getDischargeElevation() {
        return outletElevation;
    }

    /** @return the switch-on elevation */
    public ParameterValue getOnElevation() {
        return onElevation;
    }

    /** @return the switch-on elevation */
    public ParameterValue getSwitchOnElevation() {
        return onElevation;
    }

    /** @return the switch-off elevation */
    public ParameterValue getOffElevation() {
        return offElevation;
    }

    /** @return the switch-off elevation */
    public ParameterValue getSwitchOffElevation() {
        return offElevation;
    }

    /** @return the minimum run time, in minutes */
    public ParameterValue getMinRunTime() {
        return minRunTime;
    }

    /** @return the minimum run time, in minutes */
    public ParameterValue getMinimumRunTime() {
        return minRunTime;
    }

    /** @return the minimum rest time, in minutes */
    public ParameterValue getMinRestTime() {
        return minRestTime;
    }

    /** @return the minimum rest time, in minutes */
    public ParameterValue getMinimumRestTime() {
        return minRestTime;
    }

    /**
     * @param count the number of units
     */
    public void setCount(int count) {
        units.setValue(count, 0);
        notify(PumpListener.class, o -> o.onValueChanged(units));
    }

    private int set(ParameterValue value, String text) {
        int result = setText(value, text);
        notify(PumpListener.class, o -> o.onValueChanged(value));
        return result;
    }

    /** @return the result of setting the number of units */
    public int setNumberOfUnits(String text) {
        return set(units, text);
    }

    /** @return the result of setting the intake elevation */
    public int setIntakeElevation(String text) {
        return set(intakeElevation, text);
    }

    /** @return the result of setting the discharge elevation */
    public int setOutletElevation(String text) {
        return set(outletElevation, text);
    }

    /** @return the result of setting the switch-on elevation */
    public int setOnElevation(String text) {
        return set(onElevation, text);
    }

    /** @return the result of setting the switch-off elevation */
    public int setOffElevation(String text) {
        return set(offElevation, text);
    }

    /** @return the result of setting the minimum run time */
    public int setMinRunTime(String text) {
        return set(minRunTime, text);
    }

    /** @return the result of setting the minimum rest time */
    public int setMinRestTime(String text) {
        return set(minRestTime, text);
    }
}
