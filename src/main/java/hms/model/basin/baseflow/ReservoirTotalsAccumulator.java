/*
 * Keeps running sums of the primary and secondary values of every rate added, on top of what
 * ReservoirAccumulator does. endStep records both sums into the owner's totals for the step, and
 * beginStep erases the current sums for the step. The sums are not cleared between steps, only by
 * reset.
 */
package hms.model.basin.baseflow;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;

class ReservoirTotalsAccumulator extends ReservoirAccumulator {
    /**
     * Kept to reach the owner's primary and secondary totals.
     */
    final ReservoirState owner;
    /**
     * The sums carry over between endStep calls. Only reset clears them.
     */
    double sumPrimary;
    double sumSecondary;

    public ReservoirTotalsAccumulator(ReservoirState owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    protected void addPrimary(BasinRate sv) {
        super.addPrimary(sv);
        sumPrimary += sv.getPrimaryValue();
        if (sv.getSecondaryValue() != -Float.MAX_VALUE) { sumSecondary += sv.getSecondaryValue(); }  // -Float.MAX_VALUE marks a missing secondary value
    }

    @Override
    protected void endStep(TimeStep timeStep) {
        super.endStep(timeStep);
        owner.primaryTotals().record(timeStep, sumPrimary);
        owner.secondaryTotals().record(timeStep, sumSecondary);
    }

    @Override
    protected void reset() {
        super.reset();
        sumPrimary = 0.0;
        sumSecondary = 0.0;
    }

    @Override
    protected void addSecondary(BasinRate rate) {
        super.addSecondary(rate);
        // Like addPrimary, this adds the rate's primary value to sumPrimary and not to a separate
        // sum.
        sumPrimary += rate.getPrimaryValue();
        if (rate.getSecondaryValue() != -Float.MAX_VALUE) { sumSecondary += rate.getSecondaryValue(); }  // -Float.MAX_VALUE marks a missing secondary value
    }

    @Override
    protected void beginStep(TimeStep timeStep) {
        super.beginStep(timeStep);
        owner.primaryTotals().erase(timeStep, sumPrimary);
        owner.secondaryTotals().erase(timeStep, sumSecondary);
    }
}
