package hms.model.basin.hydraulics;

import hms.UnitDimension;
import hms.ParameterValue;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;

/**
 * A gate that a reservoir's release rules open and close: the rules move the gates in the order of
 * their priority until the release meets them, each gate between closed and its maximum opening and
 * no sooner than its minimum time after its last move.
 */
public class ControlledLink extends GateControl {

    private final ParameterValue initialPercentOpen;
    private final ParameterValue initialGateOpening;
    private final ParameterValue maximumGateOpening;
    private final ParameterValue minimumTimeBetweenAdjustments;
    private int priority = 1;
    private double opening;
    private LocalDateTime lastAdjusted;
    private LocalDateTime time;

    /**
     * @param gate the gate the control opens
     */
    public ControlledLink(Gate gate) {
        super(gate);
        initialPercentOpen = addValue("InitialPercentOpen", 0.0, 100.0, UnitDimension.NON_DIMENSIONAL, "%", "%", unitSystem());
        initialGateOpening = addLength("InitialGateOpening");
        maximumGateOpening = addLength("MaximumGateOpening");
        minimumTimeBetweenAdjustments = addValue("MinimumTimeBetweenAdjustments", 0.0, 1.0E6,
                UnitDimension.NON_DIMENSIONAL, "MIN", "MIN", unitSystem());
        reset();
    }

    @Override
    public ControlStructureMethod getControlType() {
        return ControlStructureMethod.STAGE_PRIORITY;
    }

    /** @return the order the rules move the gate in; lower moves first */
    public int getPriority() {
        return priority;
    }

    /** @return the initial opening, as a percent of the maximum */
    public ParameterValue getInitialPercentOpen() {
        return initialPercentOpen;
    }

    /** @return the initial opening */
    public ParameterValue getInitialGateOpening() {
        return initialGateOpening;
    }

    /** @return the maximum opening */
    public ParameterValue getMaximumGateOpening() {
        return maximumGateOpening;
    }

    /** @return the minimum time between two moves of the gate, in minutes */
    public ParameterValue getMinimumTimeBetweenAdjustments() {
        return minimumTimeBetweenAdjustments;
    }

    /**
     * @return the gate and its structure, as the rules route water through them
     */
    public LinkRoute getRoute() {
        return new LinkRoute(this);
    }

    @Override
    public double getOpening() {
        return opening;
    }

    /**
     * The opening starts at the initial opening, or at the initial percent of the maximum.
     */
    @Override
    public void reset() {
        double max = meters(maximumGateOpening);
        if (initialGateOpening.isDefined()) {
            opening = meters(initialGateOpening);
        } else if (initialPercentOpen.isDefined()) {
            opening = max * initialPercentOpen.value() / 100.0;
        } else {
            opening = 0.0;
        }
        if (maximumGateOpening.isDefined()) {
            opening = Math.min(opening, max);
        }
        lastAdjusted = null;
    }

    /**
     * Moves the control to the start of a step; the opening stays as the last move left it.
     */
    public void refresh(LocalDateTime value) {
        time = value;
    }

    /**
     * Moves the control to the start of a step, as {@link #refresh(LocalDateTime)}.
     */
    public void refreshAt(LocalDateTime value) {
        refresh(value);
    }

    @Override
    public void updateAt(LocalDateTime value) {
        refresh(value);
    }

    /**
     * Moves the gate so that its flow changes by an amount, within closed and its maximum
     * opening. The gate does not move before its minimum time since its last move has passed.
     *
     * @param at the time of the move
     * @param stage the pool elevation the flow is taken at
     * @param adjustment the change of flow wanted
     * @return true when the gate moved
     */
    public boolean applyFlow(LocalDateTime at, double stage, double adjustment) {
        if (lastAdjusted != null && minimumTimeBetweenAdjustments.isDefined()
                && Duration.between(lastAdjusted, at == null ? time : at).toMinutes() < minimumTimeBetweenAdjustments.value()) {
            return false;
        }
        Gate gate = getGate();
        double max = meters(maximumGateOpening);
        double target = Math.max(0.0, gate.flowAt(stage, opening) + adjustment);
        double lo = 0.0;
        double hi = max;
        if (gate.flowAt(stage, hi) <= target) {
            lo = hi;
        } else {
            for (int i = 0; i < 60; i++) {
                double mid = 0.5 * (lo + hi);
                if (gate.flowAt(stage, mid) < target) {
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
        }
        double moved = 0.5 * (lo + hi);
        if (Math.abs(moved - opening) <= 1.0e-6) {
            return false;
        }
        opening = moved;
        lastAdjusted = at == null ? time : at;
        return true;
    }

    @Override
    protected boolean readProperty(String key, String value) {
        if (key.equalsIgnoreCase("Priority")) {
            priority = Integer.parseInt(value.trim());
            return true;
        }
        return false;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     Priority: " + priority);
    }
}
