package hms.model.basin;

/**
 * A named double value kept in a saved state.
 */
public class DoubleProperty {

    private final String name;
    private final double value;

    /**
     * @param name the name of the value
     * @param value the value
     */
    public DoubleProperty(String name, double value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return the name of the value
     */
    public String getName() {
        return name;
    }

    /**
     * @return the value
     */
    public double getValue() {
        return value;
    }
}
