/*
 * Fills an UncertaintyParameterEditor with a simple exponential distribution. The constructor only
 * captures the owner and four strings. run writes them into the owner's minimum, maximum and two
 * parameter fields, and sets the distribution combo to the localized simple exponential label.
 */
package hms.gui.basin;

import hms.Messages;

class ApplySimpleExponentialTask implements Runnable {
    final String minimumValue;
    final String maximumValue;
    final String firstParameter;
    final String secondParameter;
    final UncertaintyParameterEditor owner;

    ApplySimpleExponentialTask(UncertaintyParameterEditor parent, String min, String max, String firstParam, String secondParam) {
        this.owner = parent;
        this.minimumValue = min;
        this.maximumValue = max;
        this.firstParameter = firstParam;
        this.secondParameter = secondParam;
    }

    @Override
    public void run() {
        owner.minimumField.setValue(minimumValue);
        owner.maximumField.setValue(maximumValue);
        // Selected item and stored value get the same label.
        owner.distributionCombo.setSelectedItem(Messages.getString("UncertaintyParm_Simple_Exponential"));
        owner.distributionCombo.setStoredValue(Messages.getString("UncertaintyParm_Simple_Exponential"));
        owner.firstParameterField.setValue(firstParameter);
        owner.secondParameterField.setValue(secondParameter);
    }
}
