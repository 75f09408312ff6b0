/*
 * Sets the five editable controls of a RecessionBaseflowPanel all enabled or all disabled in one
 * run, so updateEnabled can post the change to the event dispatch thread with
 * SwingUtilities.invokeLater.
 */
package hms.gui.basin;

/**
 * Runnable for updating fields in the panel
 */
class EnableFieldsTask implements Runnable {

    /**
     * Fixed when the task is built, so it reflects savePermitted at that moment rather than when
     * the task runs.
     */
    final boolean enabled;
    final RecessionBaseflowPanel panel;

    EnableFieldsTask(RecessionBaseflowPanel report, boolean enabled) {
        panel = report;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (enabled) {
				//* fields in editor mode *//
            panel.initTypeCombo.setEnabled(true);
            panel.initValueField.setEnabled(true);
            panel.constantField.setEnabled(true);
            panel.thresholdCombo.setEnabled(true);
            panel.thresholdValueField.setEnabled(true);
		}
            else
            {
				//* fields in selected mode  *//
            panel.initTypeCombo.setEnabled(false);
            panel.initValueField.setEnabled(false);
            panel.constantField.setEnabled(false);
            panel.thresholdCombo.setEnabled(false);
            panel.thresholdValueField.setEnabled(false);
		}

    }

}
