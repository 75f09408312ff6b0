package hms.model.markov;

/**
 * One state of a Markov chain: a value for each optimization variable, in the order of the
 * variables' indices, with the objective value computed at that point and the state's position in
 * the archive of its chain set.
 */
public class SampleSeries {

    private final double[] values;
    private double likelihood;
    private int index;

    /**
     * Creates a state with every value zero and no objective value yet.
     *
     * @param dimensions the number of variables
     */
    SampleSeries(int dimensions) {
        values = new double[dimensions];
        likelihood = Double.NaN;
        index = -1;
    }

    /**
     * Copies a state; the copy keeps the values, objective value and archive position.
     *
     * @param other the state to copy
     */
    public SampleSeries(SampleSeries other) {
        values = other.values.clone();
        likelihood = other.likelihood;
        index = other.index;
    }

    /**
     * @return the values of the state; changes to the array change the state
     */
    public double[] getValues() {
        return values;
    }

    /**
     * @param i the index of a variable
     * @return the value of that variable
     */
    public double getValue(int i) {
        return values[i];
    }

    /**
     * @param i the index of a variable
     * @param value the new value of that variable
     */
    public void setValue(int i, double value) {
        values[i] = value;
    }

    /**
     * @return the objective value computed at this state
     */
    public double getLikelihood() {
        return likelihood;
    }

    /**
     * @param likelihood the objective value computed at this state
     */
    public void setLikelihood(double likelihood) {
        this.likelihood = likelihood;
    }

    /**
     * @return the position of the state in the archive of its chain set, or -1 if not archived
     */
    public int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }
}
