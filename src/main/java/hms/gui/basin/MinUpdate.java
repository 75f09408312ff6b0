package hms.gui.basin;

/**
 * Shows the optimization parameter's minimum and its label on the event dispatch thread.
 */
class MinUpdate implements Runnable {

    /** The panel updated. */
    final OptimizationParamPanel owner;

    /** The label's text. */
    final String labelText;

    /** The field's text. */
    final String fieldText;

    /**
     * @param owner the panel updated
     * @param labelText the label's text
     * @param fieldText the field's text
     */
    MinUpdate(OptimizationParamPanel owner, String labelText, String fieldText) {
        this.owner = owner;
        this.labelText = labelText;
        this.fieldText = fieldText;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.minLabel.setLabelText(labelText);
        owner.minField.setValueText(fieldText);
    }
}
