package hms.model.markov;

import hec.heclib.dss.HecPairedData;

import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationVariable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.jdom.Element;

/**
 * The chains of a Markov chain search and everything they have visited: the initial sample, the
 * archive of states that proposals draw their differences from, the snapshots of the chains taken
 * every 25th evolution, and the convergence and likelihood records kept from those snapshots.
 */
public class ChainSet {

    private final OptimizationAnalysis analysis;
    private int dimensions;
    private List<OptimizationVariable> variables = List.of();
    private int population;
    private final SampleSet samples = new SampleSet();
    /** The initial sample followed by every state of every snapshot; a state's index is its place. */
    private final List<SampleSeries> archive = new ArrayList<>();
    private final List<Chain> history = new ArrayList<>();
    private Chain current = new Chain(0);
    /** Iteration and largest potential scale reduction factor of each convergence check. */
    private final List<double[]> convergence = new ArrayList<>();
    /** Iteration and mean chain objective value of each snapshot from the 400th evolution on. */
    private final List<double[]> likelihood = new ArrayList<>();
    /** Iteration, then the mean and standard deviation of each variable over the later snapshots. */
    private final List<double[]> statistics = new ArrayList<>();
    private final RandomGenerator random = new Well19937c(System.currentTimeMillis());

    /**
     * @param analysis the trial whose search uses the chains
     */
    public ChainSet(OptimizationAnalysis analysis) {
        this.analysis = analysis;
    }

    /**
     * @param count the number of variables, one value of each state for each
     */
    public void setStepCount(int count) {
        this.dimensions = count;
    }

    /**
     * @param variables the variables of the search
     */
    public void setVariables(List<OptimizationVariable> variables) {
        this.variables = List.copyOf(variables);
    }

    /**
     * Empties the chain set, ready for a first search.
     */
    public void initialize() {
        clear();
    }

    /**
     * @param population the number of chains
     */
    public void setPopulation(int population) {
        this.population = population;
    }

    /**
     * Forgets everything, the initial sample included.
     */
    public void clear() {
        samples.clear();
        archive.clear();
        current = new Chain(0);
        reset();
    }

    /**
     * Forgets the evolution since the initial state: the snapshots, the states they added to the
     * archive and the records kept from them.
     */
    public void reset() {
        history.clear();
        convergence.clear();
        likelihood.clear();
        statistics.clear();
        archive.subList(Math.min(samples.getSize(), archive.size()), archive.size()).clear();
    }

    /**
     * Draws the initial sample: each free variable uniformly between its bounds, each locked
     * variable at its initial value. The variables' indices must already be assigned.
     *
     * @param all the variables of the search
     * @param size the number of states to draw
     */
    public void initialize(List<OptimizationVariable> all, int size) {
        setVariables(all);
        dimensions = all.size();
        samples.clear();
        archive.clear();
        for (int i = 0; i < size; i++) {
            SampleSeries state = new SampleSeries(dimensions);
            for (OptimizationVariable variable : all) {
                double min = variable.getMinimum().doubleValue();
                double max = variable.getMaximum().doubleValue();
                double value = variable.isLocked() ? variable.getInitialValue().doubleValue()
                        : min + random.nextDouble() * (max - min);
                state.setValue(variable.getIndex(), value);
            }
            state.setIndex(i);
            samples.add(state);
            archive.add(state);
        }
    }

    /**
     * @return the initial sample
     */
    public SampleSet getSamples() {
        return samples;
    }

    /**
     * Starts the chains at the states of the initial sample with the smallest objective values,
     * one chain for each of the population.
     */
    public void storeInitialState() {
        List<SampleSeries> ranked = new ArrayList<>(archive.subList(0, samples.getSize()));
        ranked.sort(Comparator.comparingDouble(SampleSeries::getLikelihood));
        current = new Chain(population);
        for (int c = 0; c < population && c < ranked.size(); c++) {
            current.setState(c, ranked.get(c));
        }
    }

    /**
     * @return the chains as they stand now
     */
    public Chain getCurrentChains() {
        return current;
    }

    /**
     * Takes a snapshot: the chains become the current ones, their states join the archive and the
     * snapshot joins the history.
     *
     * @param chains the chains after an evolution
     */
    public void addChains(Chain chains) {
        Chain snapshot = new Chain(chains.getSize());
        snapshot.setIteration(chains.getIteration());
        for (int c = 0; c < chains.getSize(); c++) {
            SampleSeries state = new SampleSeries(chains.getState(c));
            state.setIndex(archive.size());
            archive.add(state);
            snapshot.setState(c, state);
        }
        history.add(snapshot);
        current = snapshot;
    }

    /**
     * @return the number of states in the archive
     */
    public int getStateCount() {
        return archive.size();
    }

    /**
     * @param i the index of a state in the archive
     * @return the state
     */
    public SampleSeries getState(int i) {
        return archive.get(i);
    }

    /**
     * @return the state with the smallest objective value that the chains have visited, the most
     * likely one, or null before the initial sample
     */
    public SampleSeries getBestState() {
        return archive.stream().filter(state -> !Double.isNaN(state.getLikelihood()))
                .min(Comparator.comparingDouble(SampleSeries::getLikelihood)).orElse(null);
    }

    /**
     * @return the number of snapshots taken
     */
    public int getHistorySize() {
        return history.size();
    }

    /**
     * @param k the number of a snapshot, from 0
     * @return the snapshot
     */
    public Chain getHistory(int k) {
        return history.get(k);
    }

    /**
     * @return the evolution of the latest snapshot, or 0 before the first
     */
    public int getIteration() {
        return history.isEmpty() ? 0 : history.getLast().getIteration();
    }

    /**
     * Records the largest potential scale reduction factor of the current chains.
     */
    public void recordConvergence() {
        double largest = 0.0;
        for (double value : current.getPsrf()) {
            largest = Math.max(largest, value);
        }
        convergence.add(new double[] {current.getIteration(), largest});
    }

    /**
     * Records the mean and standard deviation of each variable over the second half of the
     * snapshots, the half the convergence test uses.
     */
    public void updateStatistics() {
        double[] record = new double[1 + 2 * dimensions];
        record[0] = getIteration();
        for (int i = 0; i < dimensions; i++) {
            SummaryStatistics stats = variableStatistics(i);
            record[1 + 2 * i] = stats.getMean();
            record[2 + 2 * i] = stats.getStandardDeviation();
        }
        statistics.add(record);
    }

    /**
     * Records the mean objective value of the current chains.
     */
    public void updateLikelihood() {
        SummaryStatistics stats = new SummaryStatistics();
        for (int c = 0; c < current.getSize(); c++) {
            stats.addValue(current.getState(c).getLikelihood());
        }
        likelihood.add(new double[] {getIteration(), stats.getMean()});
    }

    /**
     * Writes the likelihood record at the end of a search.
     */
    public void finish() {
        HecPairedData data = getLikelihoodData();
        double[] x = likelihood.stream().mapToDouble(r -> r[0]).toArray();
        double[] y = likelihood.stream().mapToDouble(r -> r[1]).toArray();
        data.setXType("UNT");
        data.setYType("UNT");
        data.write(x, y, x.length, true);
        data.done();
    }

    /**
     * @return a handle on the record of the mean chain objective value against the evolution, in
     * the trial's DSS file
     */
    public HecPairedData getLikelihoodData() {
        HecPairedData data = new HecPairedData();
        data.setDSSFileName(analysis.getDssFileName());
        data.setPathname("//" + analysis.getName().toUpperCase() + "/EVOLUTION-LIKELIHOOD///"
                + analysis.getComputeName() + "/");
        return data;
    }

    /**
     * Adds the statistics of a variable over the later snapshots and the last convergence check.
     *
     * @param element the element of the variable
     * @param variable the variable
     */
    public void writeXml(Element element, OptimizationVariable variable) {
        SummaryStatistics stats = variableStatistics(variable.getIndex());
        Element chains = new Element("Chains");
        chains.setAttribute("mean", Double.toString(stats.getMean()));
        chains.setAttribute("standardDeviation", Double.toString(stats.getStandardDeviation()));
        double[] psrf = current.getPsrf();
        if (variable.getIndex() < psrf.length) {
            chains.setAttribute("psrf", Double.toString(psrf[variable.getIndex()]));
        }
        element.addContent(chains);
    }

    private SummaryStatistics variableStatistics(int i) {
        SummaryStatistics stats = new SummaryStatistics();
        for (int k = history.size() / 2; k < history.size(); k++) {
            Chain chain = history.get(k);
            for (int c = 0; c < chain.getSize(); c++) {
                stats.addValue(chain.getState(c).getValue(i));
            }
        }
        return stats;
    }
}
