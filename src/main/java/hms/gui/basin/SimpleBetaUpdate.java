/*
 * Runnable that loads a six-value Beta setup into the parameter editor's simple section. The first
 * two values go to the minimum and maximum fields, and the distribution combo is selected and
 * displayed as the localized Beta entry. Values three through six then fill the first through
 * fourth parameter fields. Unlike the panel update tasks, it has no suppression check.
 */
package hms.gui.basin;

import hms.Messages;

class SimpleBetaUpdate implements Runnable {

    final String firstValue;

    final String secondValue;

    final String thirdValue;

    final String fourthValue;

    final String fifthValue;

    final String sixthValue;

    final UncertaintyParameterEditor owner;

    SimpleBetaUpdate(final UncertaintyParameterEditor owner,
                     final String firstValue,
                     final String secondValue,
                     final String thirdValue,
                     final String fourthValue,
                     final String fifthValue,
                     final String sixthValue) {
        this.owner = owner;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.fifthValue = fifthValue;
        this.sixthValue = sixthValue;
    }

    public void run() {
        // Constructor arguments map to fields strictly by position: minimum, maximum, then
        // parameters one to four. Passing them in another order puts each value in the wrong field
        // without any error.
        owner.minimumField.setValue(firstValue);
        owner.maximumField.setValue(secondValue);
        owner.distributionCombo.setSelectedItem(Messages.getString("UncertaintyParm_Simple_Beta"));
        owner.distributionCombo.setDisplayedValue(Messages.getString("UncertaintyParm_Simple_Beta"));
        owner.firstParameterField.setValue(thirdValue);
        owner.secondParameterField.setValue(fourthValue);
        owner.thirdParameterField.setValue(fifthValue);
        owner.fourthParameterField.setValue(sixthValue);
    }
}
