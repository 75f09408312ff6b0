package hms.model.markov;

/**
 * The states of all chains of a Markov chain search at one evolution, with the potential scale
 * reduction factors computed at that point.
 */
public class Chain {

    private final SampleSeries[] states;
    private int iteration;
    private double[] psrf;

    /**
     * Creates chains with no states yet.
     *
     * @param population the number of chains
     */
    public Chain(int population) {
        states = new SampleSeries[population];
        psrf = new double[0];
    }

    /**
     * Copies the chains; the states themselves are shared, as they are never changed in place.
     *
     * @param other the chains to copy
     */
    public Chain(Chain other) {
        states = other.states.clone();
        iteration = other.iteration;
        psrf = other.psrf.clone();
    }

    /**
     * @return the number of chains
     */
    public int getSize() {
        return states.length;
    }

    /**
     * @param c the number of a chain
     * @return the current state of that chain
     */
    public SampleSeries getState(int c) {
        return states[c];
    }

    /**
     * @param c the number of a chain
     * @param state the new state of that chain
     */
    public void setState(int c, SampleSeries state) {
        states[c] = state;
    }

    /**
     * @return the evolution these states belong to
     */
    public int getIteration() {
        return iteration;
    }

    /**
     * @param iteration the evolution these states belong to
     */
    public void setIteration(int iteration) {
        this.iteration = iteration;
    }

    /**
     * @return the potential scale reduction factor of each variable, empty before one is computed
     */
    public double[] getPsrf() {
        return psrf;
    }

    /**
     * @param psrf the potential scale reduction factor of each variable
     */
    public void setPsrf(double[] psrf) {
        this.psrf = psrf.clone();
    }
}
