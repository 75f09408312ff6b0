package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.basin.BasinElement;
import hms.model.data.grid.DataType;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;

/**
 * A breach that opens in a dam once its trigger fires: over the development time it cuts down from
 * the dam's top to the bottom elevation and widens to the bottom width, by its progression. Water
 * flows over the trapezoidal opening as over a broad crest:
 * Q = 1.7 b H^1.5 + 1.35 z H^2.5, with b the opening's bottom width, z its mean side slope and H
 * the pool over its bottom.
 */
public class DamBreach extends HydraulicLink implements WidthStructureModel {

    private final ParameterValue topElevation;
    private final ParameterValue bottomElevation;
    private final ParameterValue bottomWidth;
    private final ParameterValue leftSideSlope;
    private final ParameterValue rightSideSlope;
    private final ParameterValue triggerElevation;
    private final ParameterValue triggerDuration;
    private final ParameterValue developmentTime;
    private BreachTrigger trigger = BreachTrigger.ELEVATION;
    private LocalDateTime triggerTime;
    private BreachProgression progression = BreachProgression.LINEAR;
    private String progressionTableName = "";
    private double[][] progressionTable;

    private LocalDateTime triggeredAt;
    private LocalDateTime aboveSince;
    private LocalDateTime time;

    /**
     * @param owner the reservoir that owns the dam
     */
    public DamBreach(BasinElement owner) {
        super(owner);
        topElevation = addLength("TopElevation", -500.0, 10000.0);
        bottomElevation = addLength("BottomElevation", -500.0, 10000.0);
        bottomWidth = addLength("BottomWidth", 0.0, 1.0E5);
        leftSideSlope = addValue("LeftSideSlope", 0.0, 100.0, UnitDimension.NON_DIMENSIONAL, "", "");
        rightSideSlope = addValue("RightSideSlope", 0.0, 100.0, UnitDimension.NON_DIMENSIONAL, "", "");
        triggerElevation = addLength("TriggerElevation", -500.0, 10000.0);
        triggerDuration = addValue("TriggerDuration", 0.0, 1.0E6, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN");
        developmentTime = addValue("DevelopmentTime", 0.0, 1.0E4, UnitDimension.NON_DIMENSIONAL, "HR", "HR");
    }

    private ParameterValue addLength(String key, double minimum, double maximum) {
        return addValue(key, minimum, maximum, UnitDimension.LENGTH_MEDIUM, "M", "FT");
    }

    @Override
    public ControlStructureMethod getType() {
        return ControlStructureMethod.OVERTOP_BREACH;
    }

    @Override
    public StructureModel getStructure() {
        return this;
    }

    // ------------------------------------------------------------------
    // Breach
    // ------------------------------------------------------------------

    @Override
    public void updateAt(LocalDateTime value) {
        time = value;
    }

    /**
     * Fires the trigger by the pool elevation or the time at the start of a step.
     */
    @Override
    public void setStage(double stage, LocalDateTime at) {
        time = at;
        if (triggeredAt != null || at == null) {
            return;
        }
        boolean above = triggerElevation.isDefined() && stage >= si(triggerElevation);
        switch (trigger) {
            case ELEVATION -> {
                if (above) {
                    triggeredAt = at;
                }
            }
            case ELEVATION_DURATION -> {
                if (!above) {
                    aboveSince = null;
                } else {
                    if (aboveSince == null) {
                        aboveSince = at;
                    }
                    if (Duration.between(aboveSince, at).toMinutes() >= triggerDuration.value()) {
                        triggeredAt = at;
                    }
                }
            }
            case SPECIFIC_TIME -> {
                if (triggerTime != null && !at.isBefore(triggerTime)) {
                    triggeredAt = at;
                }
            }
        }
    }

    /**
     * @return the fraction of the full breach that stands at the current time
     */
    protected double getBreachFraction() {
        if (triggeredAt == null || time == null) {
            return 0.0;
        }
        double hours = Duration.between(triggeredAt, time).toSeconds() / 3600.0;
        double total = si(developmentTime);
        double t = total <= 0.0 ? 1.0 : Math.min(1.0, hours / total);
        if (progression == BreachProgression.TABLE) {
            if (progressionTable == null) {
                progressionTable = readTable(progressionTableName, DataType.PERCENT_TABLE);
            }
            return progressionTable == null ? t
                    : Math.max(0.0, Math.min(1.0, lookup(progressionTable[0], progressionTable[1], 100.0 * t) / 100.0));
        }
        return progression.fraction(t);
    }

    @Override
    public double getFlow(double stage) {
        double p = getBreachFraction();
        if (p <= 0.0) {
            return 0.0;
        }
        double top = si(topElevation);
        double bottom = top - p * (top - si(bottomElevation));
        return trapezoid(stage, bottom, p * si(bottomWidth));
    }

    /**
     * Broad-crested flow over a trapezoidal opening, reduced for a tailwater over its bottom.
     *
     * @param stage the pool elevation
     * @param bottom the opening's bottom elevation
     * @param width the opening's bottom width
     * @return the flow
     */
    protected double trapezoid(double stage, double bottom, double width) {
        double head = stage - bottom;
        if (head <= 0.0) {
            return 0.0;
        }
        double slope = 0.5 * (si(leftSideSlope) + si(rightSideSlope));
        double free = 1.7 * width * Math.pow(head, 1.5) + 1.35 * slope * Math.pow(head, 2.5);
        return hasTailwater() ? submerged(free, head, getTailwater() - bottom) : free;
    }

    /**
     * The breach starts closed.
     */
    @Override
    public void reset() {
        triggeredAt = null;
        aboveSince = null;
        time = null;
        progressionTable = null;
    }

    // ------------------------------------------------------------------
    // Records
    // ------------------------------------------------------------------

    @Override
    protected boolean readProperty(String key, String value) {
        if (key.equalsIgnoreCase("TriggerType")) {
            trigger = BreachTrigger.fromName(value);
        } else if (key.equalsIgnoreCase("TriggerTime")) {
            triggerTime = LocalDateTime.parse(value.trim());
        } else if (key.equalsIgnoreCase("ProgressionType")) {
            progression = BreachProgression.fromName(value);
        } else if (key.equalsIgnoreCase("ProgressionTable")) {
            progressionTableName = value;
            progressionTable = null;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     Trigger Type: " + trigger);
        if (triggerTime != null) {
            pw.println("     Trigger Time: " + triggerTime);
        }
        pw.println("     Progression Type: " + progression);
        if (!progressionTableName.isEmpty()) {
            pw.println("     Progression Table: " + progressionTableName);
        }
    }

    // ------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------

    /** @return the elevation of the dam's top, where the breach starts */
    public ParameterValue getTopElevation() {
        return topElevation;
    }

    /** @return the elevation the breach cuts down to */
    public ParameterValue getBottomElevation() {
        return bottomElevation;
    }

    /** @return the bottom width of the full breach */
    public ParameterValue getBottomWidth() {
        return bottomWidth;
    }

    /** @return the left side slope, horizontal over vertical */
    public ParameterValue getLeftSideSlope() {
        return leftSideSlope;
    }

    /** @return the right side slope, horizontal over vertical */
    public ParameterValue getRightSideSlope() {
        return rightSideSlope;
    }

    /** @return the trigger */
    public BreachTrigger getTrigger() {
        return trigger;
    }

    /** @return the elevation that fires the trigger */
    public ParameterValue getTriggerElevation() {
        return triggerElevation;
    }

    /** @return the time the pool must stay at the trigger elevation, in minutes */
    public ParameterValue getTriggerDuration() {
        return triggerDuration;
    }

    /** @return the time that fires a specific-time trigger, or null */
    public LocalDateTime getTriggerTime() {
        return triggerTime;
    }

    /** @return the time the breach takes to develop fully, in hours */
    public ParameterValue getDevelopmentTime() {
        return developmentTime;
    }

    /** @return the progression */
    public BreachProgression getProgression() {
        return progression;
    }

    /** @return the name of the progression table */
    public String getProgressionTableName() {
        return progressionTableName;
    }
}
