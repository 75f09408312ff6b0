package hms.model.basin.hydraulics;

/**
 * The growth of a dam breach over its development time: the fraction of the full breach that
 * stands after a fraction of the time.
 */
public enum BreachProgression implements ProgressionMethod {
    /** The fraction of the breach equals the fraction of the time. */
    LINEAR("Linear"),
    /** The fraction follows half a cosine wave: (1 - cos(pi t)) / 2. */
    SINE("Sine Wave"),
    /** The fraction is read from a table of percent of breach over percent of time. */
    TABLE("User Curve");

    private final String internalName;

    BreachProgression(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * The fraction of the breach after a fraction of the development time, for LINEAR and SINE;
     * TABLE is read by the breach from its table.
     *
     * @param time the fraction of the development time, clamped to 0..1
     * @return the fraction of the full breach
     */
    public double fraction(double time) {
        double t = Math.max(0.0, Math.min(1.0, time));
        return this == SINE ? 0.5 * (1.0 - Math.cos(Math.PI * t)) : t;
    }

    /**
     * @param name a method name, case and blanks ignored
     * @return the method, or LINEAR for an unknown name
     */
    public static BreachProgression fromName(String name) {
        if (name != null) {
            String key = name.replace(" ", "");
            for (BreachProgression method : values()) {
                if (method.internalName.replace(" ", "").equalsIgnoreCase(key) || method.name().equalsIgnoreCase(key)) {
                    return method;
                }
            }
        }
        return LINEAR;
    }
}
