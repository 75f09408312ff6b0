package hms.model.basin.hydraulics;

/**
 * The triggers of a dam breach, by the names the .basin file writes.
 */
public enum BreachTrigger implements TriggerMethod {
    /** The breach starts when the pool reaches the trigger elevation. */
    ELEVATION("Elevation"),
    /** The breach starts when the pool has stayed at the trigger elevation for a duration. */
    ELEVATION_DURATION("Elevation Duration"),
    /** The breach starts at a given time. */
    SPECIFIC_TIME("Specific Time");

    private final String internalName;

    BreachTrigger(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * @param name a trigger name, case and blanks ignored
     * @return the trigger, or ELEVATION for an unknown name
     */
    public static BreachTrigger fromName(String name) {
        if (name != null) {
            String key = name.replace(" ", "");
            for (BreachTrigger trigger : values()) {
                if (trigger.internalName.replace(" ", "").equalsIgnoreCase(key)) {
                    return trigger;
                }
            }
        }
        return ELEVATION;
    }
}
