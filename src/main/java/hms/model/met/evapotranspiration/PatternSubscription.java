package hms.model.met.evapotranspiration;

import hms.model.data.AnnualPattern;
import hms.model.data.ModifiedObserver;

import java.time.ZonedDateTime;

/**
 * Follows the percent pattern of an annual evapotranspiration component, so that a change to the
 * pattern's data marks the component modified.
 */
class PatternSubscription extends ModifiedObserver {

    /** The component the pattern scales. */
    private final PatternEvapotranspiration owner;

    /**
     * @param owner the component the pattern scales
     * @param source the pattern
     */
    PatternSubscription(PatternEvapotranspiration owner, AnnualPattern source) {
        super(source);
        this.owner = owner;
    }

    @Override
    public void onModified(ZonedDateTime time) {
        owner.touch();
    }

    /**
     * Stops following the pattern.
     */
    void cancel() {
        detach();
    }
}
