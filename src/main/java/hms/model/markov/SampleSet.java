package hms.model.markov;

import java.util.ArrayList;
import java.util.List;

/**
 * The initial sample of a Markov chain search: states drawn over the variables' bounds before
 * the chains start.
 */
public class SampleSet {

    private final List<SampleSeries> series = new ArrayList<>();

    /**
     * @return the number of states
     */
    public int getSize() {
        return series.size();
    }

    /**
     * @param i the position of a state
     * @return the state, or null when there is none at that position
     */
    public SampleSeries getSeries(int i) {
        return i >= 0 && i < series.size() ? series.get(i) : null;
    }

    void add(SampleSeries state) {
        series.add(state);
    }

    void clear() {
        series.clear();
    }
}
