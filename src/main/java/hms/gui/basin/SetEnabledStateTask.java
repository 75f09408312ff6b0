/*
 * Applies one enabled or disabled state to the dam top panel's controls as a Runnable. The method
 * combo is always switched, but the controls of each sub-panel are touched only while that
 * sub-panel's model (levelDamTop, nonLevelDamTop, ratingCurveDamTop) is non-null. When enabling,
 * the cross-section and curve combos and their buttons also depend on list size.
 */
package hms.gui.basin;

/**
 * The <code>SetEnabledStateTask</code> class is a task to update the enabled status
 * of the controls.
 *
 *
 */
class SetEnabledStateTask implements Runnable {
    /**
     * Fixed at construction, so run applies the state requested when the task was created, even if
     * it runs later.
     */
    final boolean enabled;
    final DamTopPanel dtp;

    /**
     * Constructs an <code>SetEnabledStateTask</code> for the given panel.
     * @param dtp The parent damTopPanel.
     * @param enabled The enabled boolean.
     */
    SetEnabledStateTask(DamTopPanel dtp, boolean enabled) {
        this.dtp = dtp;
        this.enabled = enabled;
    }

    /**
     * Sets the gui values.
     *
     */
    @Override
    public void run() {
        if (enabled) {
            dtp.methodCombo.setEnabled(true);
            if (dtp.levelDamTop != null) {
                dtp.levelDirectionCombo.setEnabled(true);
                dtp.levelCrestField.setEnabled(true);
                dtp.levelLengthField.setEnabled(true);
                dtp.levelCoefField.setEnabled(true);
            }
            // The cross-section combo is enabled here first; the size check below decides its
            // final state.
            if (dtp.nonLevelDamTop != null) {
                dtp.nonLevelDirectionCombo.setEnabled(true);
                dtp.xsectCombo.setEnabled(true);
                dtp.nonLevelCoefField.setEnabled(true);

                // The refresh task puts the none entry at index 0, so a size of 1 means no
                // distance-elevation tables exist, and the combo and its button stay disabled.
                if (dtp.xsectCombo.getModel().getSize() > 1) {
                    dtp.xsectCombo.setEnabled(true);
                    dtp.xsectButton.setEnabled(true);
                } else {
                    dtp.xsectCombo.setEnabled(false);
                    dtp.xsectButton.setEnabled(false);
                }
            }
            if (dtp.ratingCurveDamTop != null) {
                dtp.ratingDirectionCombo.setEnabled(true);

                // Same rule for stage-flow curves: only the none entry gives size 1 and disables
                // the picker.
                if (dtp.curveCombo.getModel().getSize() > 1) {
                    dtp.curveCombo.setEnabled(true);
                    dtp.curveButton.setEnabled(true);
                } else {
                    dtp.curveCombo.setEnabled(false);
                    dtp.curveButton.setEnabled(false);
                }
            }
        } else {
            // Disabling needs no size check; combos and buttons turn off whatever their lists
            // hold.
            dtp.methodCombo.setEnabled(false);
            if (dtp.levelDamTop != null) {
                dtp.levelDirectionCombo.setEnabled(false);
                dtp.levelCrestField.setEnabled(false);
                dtp.levelLengthField.setEnabled(false);
                dtp.levelCoefField.setEnabled(false);
            }
            if (dtp.nonLevelDamTop != null) {
                dtp.nonLevelDirectionCombo.setEnabled(false);
                dtp.xsectCombo.setEnabled(false);
                dtp.nonLevelCoefField.setEnabled(false);
                dtp.xsectCombo.setEnabled(false);
                dtp.xsectButton.setEnabled(false);
            }
            if (dtp.ratingCurveDamTop != null) {
                dtp.ratingDirectionCombo.setEnabled(false);
                dtp.curveCombo.setEnabled(false);
                dtp.curveButton.setEnabled(false);
            }
        }
    }
}
