package hms.model.objective;

/**
 * One named value of an {@link ObjectiveResult}: the statistic's name and the number computed
 * for it.
 */
public final class ObjectiveValue {

    private final String name;
    private final double value;

    private ObjectiveValue(String name, double value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Creates a named value.
     *
     * @param name the name of the statistic
     * @param value the value computed for it
     * @return the new value
     */
    public static ObjectiveValue of(String name, double value) {
        return new ObjectiveValue(name, value);
    }

    /**
     * @return the name of the statistic
     */
    public String getName() {
        return name;
    }

    /**
     * @return the value computed for the statistic
     */
    public double getValue() {
        return value;
    }
}
