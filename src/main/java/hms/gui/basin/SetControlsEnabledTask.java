package hms.gui.basin;

/**
 * The <code>SetControlsEnabledTask</code> class is a task to update the enabled status
 * of the controls.
 *
 *
 */
class SetControlsEnabledTask implements Runnable {
    /**
     * Sets the enabled state of the spillway panel's controls from a single flag.
     */
    final boolean enabled;
    final SpillwayPanel sp;

    /**
     * Constructs an <code>SetControlsEnabledTask</code> for the given panel.
     * @param sp The parent spillwayPanel.
     * @param enabled The enabled state.
     */
    SetControlsEnabledTask(SpillwayPanel sp, boolean enabled) {
        this.sp = sp;
        this.enabled = enabled;
    }

    /**
     * Sets the gui values.
     *
     */
    @Override
    public void run() {
        if (enabled) {
            sp.methodCombo.setEnabled(true);
            // The spillway controls change only when a spillway is set. With none, only the method
            // combo is touched.
            if (sp.spillway != null) {
                sp.directionCombo.setEnabled(true);
                sp.elevationField.setEnabled(true);
                sp.lengthField.setEnabled(true);
                sp.widthField.setEnabled(true);
                sp.heightField.setEnabled(true);
                sp.gateCountField.setEnabled(true);
                sp.areaField.setEnabled(true);
                sp.coefficientField.setEnabled(true);
                sp.flowField.setEnabled(true);

                // The curve list always holds the "none" entry
                if (sp.curveCombo.getModel().getSize() < 2) {
                    // Only the none entry is listed, so there is no curve to pick and nothing for
                    // the button to act on.
                    sp.curveCombo.setEnabled(false);
                    sp.curveButton.setEnabled(false);
                } else {
                    sp.curveCombo.setEnabled(true);
                    sp.curveButton.setEnabled(true);
                }
            }
        } else {
            sp.methodCombo.setEnabled(false);
            // Disabling turns off every spillway control, including both curve controls, whatever
            // the list size.
            if (sp.spillway != null) {
                sp.directionCombo.setEnabled(false);
                sp.elevationField.setEnabled(false);
                sp.lengthField.setEnabled(false);
                sp.widthField.setEnabled(false);
                sp.heightField.setEnabled(false);
                sp.gateCountField.setEnabled(false);
                sp.areaField.setEnabled(false);
                sp.coefficientField.setEnabled(false);
                sp.flowField.setEnabled(false);
                sp.curveCombo.setEnabled(false);
                sp.curveButton.setEnabled(false);
            }
        }
    }
}
