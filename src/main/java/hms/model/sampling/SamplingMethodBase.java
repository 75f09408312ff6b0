package hms.model.sampling;

import hms.ParameterValue;
import hms.model.project.ProgressTracker;
import hms.model.project.ProjectBase;

/**
 * Defines the methods used by the Sampling Method to update data in the model.
 *
 */
abstract class SamplingMethodBase extends ProjectBase {
    
    SamplingMethodBase() {
        super();
    }

    SamplingMethodBase(SamplingMethodBase original) {
        super(original);
    }

    /**
     * Gets and returns the progress of the compute that samples this model.
     *
     * @return ProgressTracker
     */
    abstract ProgressTracker getProgress();

    /**
     * Generates the value text for the specified step and AnalysisVariable.
     * 
     * @param step the step for which the value is generated
     * @param variable AnalysisVariable object
     * @return a String representing the value generated based on the method selected
     */
    abstract String sampleValueText(int step, AnalysisVariable variable);

    /**
     * Gets and returns the maximum and minimum values for this range.
     *
     * @return ParameterValue representing the range minimum and maximum value
     */
    abstract ParameterValue getRange();
}
