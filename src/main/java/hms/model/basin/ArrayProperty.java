package hms.model.basin;

/**
 * A named array of values kept in a saved state.
 */
public class ArrayProperty {

    private final String name;
    private double[] values = new double[0];

    /**
     * @param name the name of the array
     */
    public ArrayProperty(String name) {
        this.name = name;
    }

    /**
     * @return the name of the array
     */
    public String getName() {
        return name;
    }

    /**
     * @param values the values; a copy is kept
     */
    public void setValues(double[] values) {
        this.values = values.clone();
    }

    /**
     * @return a copy of the values
     */
    public double[] getValues() {
        return values.clone();
    }
}
