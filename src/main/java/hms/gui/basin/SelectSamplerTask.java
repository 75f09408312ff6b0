/*
 * Sets the owner's sampler combo to the label matching a SamplingMethodType. The constructor
 * stores the owner and type. run does nothing once the owner is marked disposed; otherwise it
 * compares the type against eight known values in turn and writes the matching label as both the
 * selected item and the stored value. Most labels come from Messages; the copula label is the
 * editor's COPULA_SAMPLER_LABEL constant.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.sampling.SamplingMethodType;

class SelectSamplerTask implements Runnable {

    final SamplingMethodType sampler;
    final UncertaintyParameterEditor owner;

    SelectSamplerTask(UncertaintyParameterEditor parent, SamplingMethodType type) {
        this.owner = parent;
        this.sampler = type;
    }

    @Override
    public void run() {
        // The disposed check keeps the task from touching combo boxes of an editor that was
        // disposed between creating and running it.
        if (owner.disposed) {
            return;
        }
        // sampler must not be null, since equals is called on it; a null type throws
        // NullPointerException here instead of reaching the fallback branch.
        if (sampler.equals(SamplingMethodType.PDF)) {
            owner.samplerCombo.setSelectedItem(Messages.getString("UncertaintyParm_Sampler_Simple"));
            owner.samplerCombo.setStoredValue(Messages.getString("UncertaintyParm_Sampler_Simple"));
        } else if (sampler.equals(SamplingMethodType.MONTHLY_PDF)) {
            owner.samplerCombo.setSelectedItem(Messages.getString("UncertaintyParm_Sampler_Monthly"));
            owner.samplerCombo.setStoredValue(Messages.getString("UncertaintyParm_Sampler_Monthly"));
        } else if (sampler.equals(SamplingMethodType.COMBINATION)) {
            owner.samplerCombo.setSelectedItem(Messages.getString("UncertaintyParm_Sampler_Dependent"));
            owner.samplerCombo.setStoredValue(Messages.getString("UncertaintyParm_Sampler_Dependent"));
        } else if (sampler.equals(SamplingMethodType.COPULA)) {
            // Copula uses the editor's own constant, so changing that constant changes what is
            // shown and stored here.
            owner.samplerCombo.setSelectedItem(UncertaintyParameterEditor.COPULA_SAMPLER_LABEL);
            owner.samplerCombo.setStoredValue(UncertaintyParameterEditor.COPULA_SAMPLER_LABEL);
        } else if (sampler.equals(SamplingMethodType.SPECIFIED_SEQUENCE)) {
            owner.samplerCombo.setSelectedItem(Messages.getString("UncertaintyParm_Sampler_SpecifiedSequence"));
            owner.samplerCombo.setStoredValue(Messages.getString("UncertaintyParm_Sampler_SpecifiedSequence"));
        } else if (sampler.equals(SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX)) {
            owner.samplerCombo.setSelectedItem(Messages.getString("UncertaintyParm_Sampler_SpecifiedRandomIndependent"));
            owner.samplerCombo.setStoredValue(Messages.getString("UncertaintyParm_Sampler_SpecifiedRandomIndependent"));
        } else if (sampler.equals(SamplingMethodType.SPECIFIED_RANDOM_SAME_INDEX)) {
            owner.samplerCombo.setSelectedItem(Messages.getString("UncertaintyParm_Sampler_SpecifiedRandomSame"));
            owner.samplerCombo.setStoredValue(Messages.getString("UncertaintyParm_Sampler_SpecifiedRandomSame"));
        } else if (sampler.equals(SamplingMethodType.TIME_SERIES)) {
            owner.samplerCombo.setSelectedItem(Messages.getString("UncertaintyParm_Sampler_TimeSeries"));
            owner.samplerCombo.setStoredValue(Messages.getString("UncertaintyParm_Sampler_TimeSeries"));
        } else {
            // Any type not matched above falls back to the simple sampler label, the same result
            // as PDF.
            owner.samplerCombo.setSelectedItem(Messages.getString("UncertaintyParm_Sampler_Simple"));
            owner.samplerCombo.setStoredValue(Messages.getString("UncertaintyParm_Sampler_Simple"));
        }
    }
}
