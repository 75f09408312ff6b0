package hms.model.basin.hydraulics;

/**
 * How a dam breach is triggered, as the breach's editor and listeners name the triggers; the
 * triggers themselves are the constants of {@link BreachTrigger}.
 */
public interface TriggerMethod {

    /** The breach starts when the pool reaches the trigger elevation. */
    TriggerMethod ELEVATION = BreachTrigger.ELEVATION;
    /** The breach starts when the pool has stayed at the trigger elevation for a duration. */
    TriggerMethod ELEVATION_DURATION = BreachTrigger.ELEVATION_DURATION;
    /** The breach starts at a given time. */
    TriggerMethod TIME = BreachTrigger.SPECIFIC_TIME;
}
