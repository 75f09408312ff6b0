package hms.model.sampling;

import java.time.LocalDateTime;
import java.util.List;

import org.jdom.Element;

/**
 * What the run of one sampled event sees of the analysis that drives it: where it writes, which
 * realization it computes, and what its results store keeps. The Monte Carlo analysis is the one
 * kind of model there is.
 */
public abstract class SamplingModel extends SamplingMethodBase {

    /**
     * Creates a model that is not executed yet.
     */
    SamplingModel() {
        super();
    }

    /**
     * Copies the modification time and results settings of another model.
     *
     * @param original the model to copy
     */
    SamplingModel(SamplingModel original) {
        super(original);
    }

    /**
     * @return the directory of the project the model belongs to
     */
    public abstract String getProjectDirectory();

    /**
     * @return the run computing the model's current realization, or null when none computes
     */
    public abstract AbstractSimulation getSimulation();

    /**
     * @return the file that collects the results of every realization
     */
    public abstract String getOutputName();

    /**
     * @param path the file the last realization wrote its results to
     */
    public abstract void setRunOutput(String path);

    /**
     * @return the end of the time window the model computes
     */
    public abstract LocalDateTime getEndTime();

    /**
     * @return the variables the model samples
     */
    public abstract List<AnalysisVariable> getAnalysisVariables();

    /**
     * @return the text that describes the model's event in its results store
     */
    public abstract String getEventDate();

    /**
     * @return the names of the elements whose results the model keeps
     */
    public abstract List<String> getElementNames();

    /**
     * Adds the model's own part to the document of its results store: the sampled values of the
     * realization computed last.
     *
     * @param root the root of the document
     */
    public abstract void writeXml(Element root);
}
