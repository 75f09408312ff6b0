package hms.gui.basin;

/**
 * The <code>SetProgressionCurveTask</code> class handles the update of the combo box.
 *
 *
 */
class SetProgressionCurveTask implements Runnable {
    final String curveName;
    /**
     * Selects a progression curve by name, falling back to the none entry.
     */
    final DamBreakPanel elp;

    /**
     * Constructs an <code>SetProgressionCurveTask</code> for the given panel.
     * @param elp The parent panel.
     * @param curveName The name of the curve to set in the progression curve combo box.
     */
    SetProgressionCurveTask(DamBreakPanel elp, String curveName) {
        this.elp = elp;
        this.curveName = curveName;
    }

    /**
     * Sets the gui values.
     *
     */
    @Override
    public void run() {
        if (elp.disposed) return;
        // A null or empty name goes straight to the none entry.
        if (curveName != null && curveName.length() > 0) {
            elp.progressionCurveCombo.setSelectedItem(curveName);
            elp.progressionCurveCombo.setStoredValue(curveName);
            // If nothing is selected after trying the name, both the selection and the stored
            // value fall back to the none entry.
            if (elp.progressionCurveCombo.getSelectedItem() == null) {
                elp.progressionCurveCombo.setSelectedItem(hms.Messages.getString("ROB_ProgressionCurve_None"));
                elp.progressionCurveCombo.setStoredValue(hms.Messages.getString("ROB_ProgressionCurve_None"));
            }
        } else {
            elp.progressionCurveCombo.setSelectedItem(hms.Messages.getString("ROB_ProgressionCurve_None"));
            elp.progressionCurveCombo.setStoredValue(hms.Messages.getString("ROB_ProgressionCurve_None"));
        }
    }
}
