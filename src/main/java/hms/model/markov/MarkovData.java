package hms.model.markov;

import hec.heclib.dss.HecPairedData;

import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationVariable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.jdom.Element;

/**
 * The samples a Markov chain search takes after its chains reach equilibrium: every state of
 * every chain at each 25th evolution. They describe the posterior distribution of the variables.
 */
public class MarkovData {

    private final OptimizationAnalysis analysis;
    private int dimensions;
    private List<OptimizationVariable> variables = List.of();
    private final List<double[]> samples = new ArrayList<>();
    /** The distribution of each variable over the samples, rebuilt by update. */
    private final List<DescriptiveStatistics> distributions = new ArrayList<>();

    /**
     * @param analysis the trial whose search takes the samples
     */
    public MarkovData(OptimizationAnalysis analysis) {
        this.analysis = analysis;
    }

    /**
     * @param count the number of variables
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
     * Empties the buffer, ready for a first search.
     */
    public void initialize() {
        reset();
    }

    /**
     * Forgets every sample.
     */
    public void reset() {
        samples.clear();
        distributions.clear();
    }

    /**
     * Adds the states of all chains as samples.
     *
     * @param chains the chains at a sampled evolution
     */
    public void addChains(Chain chains) {
        for (int c = 0; c < chains.getSize(); c++) {
            samples.add(chains.getState(c).getValues().clone());
        }
    }

    /**
     * @return the number of samples taken
     */
    public int getSampleCount() {
        return samples.size();
    }

    /**
     * Rebuilds the distribution of each variable from the samples.
     */
    public void update() {
        distributions.clear();
        for (int i = 0; i < dimensions; i++) {
            DescriptiveStatistics stats = new DescriptiveStatistics();
            for (double[] sample : samples) {
                stats.addValue(sample[i]);
            }
            distributions.add(stats);
        }
    }

    /**
     * Writes the samples of each variable, in the order taken, as a record in the trial's DSS file
     * named after the variable's element and parameter.
     */
    public void write() {
        for (OptimizationVariable variable : variables) {
            int i = variable.getIndex();
            if (i < 0 || i >= distributions.size()) {
                continue;
            }
            double[] y = distributions.get(i).getValues();
            double[] x = new double[y.length];
            for (int k = 0; k < x.length; k++) {
                x[k] = k + 1.0;
            }
            HecPairedData data = new HecPairedData();
            data.setDSSFileName(analysis.getDssFileName());
            data.setPathname("//" + variable.getElementName().toUpperCase() + "/SAMPLE-"
                    + variable.getParameter().getName(true).toUpperCase() + "///" + analysis.getComputeName() + "/");
            data.setXType("UNT");
            data.setYType("UNT");
            data.write(x, y, x.length, true);
            data.done();
        }
    }

    /**
     * Adds the number of samples to the search's element.
     *
     * @param element the element of the search
     */
    public void writeXml(Element element) {
        Element sampleElement = new Element("PostEquilibriumSamples");
        sampleElement.setAttribute("count", Integer.toString(getSampleCount()));
        element.addContent(sampleElement);
    }

    /**
     * Adds the mean, standard deviation and 5, 50 and 95 percent quantiles of a variable's
     * samples.
     *
     * @param element the element of the variable
     * @param variable the variable
     */
    public void writeXml(Element element, OptimizationVariable variable) {
        int i = variable.getIndex();
        if (i < 0 || i >= distributions.size()) {
            return;
        }
        DescriptiveStatistics stats = distributions.get(i);
        Element sampleElement = new Element("Samples");
        sampleElement.setAttribute("mean", Double.toString(stats.getMean()));
        sampleElement.setAttribute("standardDeviation", Double.toString(stats.getStandardDeviation()));
        sampleElement.setAttribute("p05", Double.toString(stats.getPercentile(5)));
        sampleElement.setAttribute("p50", Double.toString(stats.getPercentile(50)));
        sampleElement.setAttribute("p95", Double.toString(stats.getPercentile(95)));
        element.addContent(sampleElement);
    }
}
