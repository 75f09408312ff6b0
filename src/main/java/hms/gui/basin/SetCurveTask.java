package hms.gui.basin;

/**
 * The <code>SetCurveTask</code> class is a task to update the name of the 
 * rating curve table.
 *
 *
 */
class SetCurveTask implements Runnable {
    final String s;
    /**
     * Selects a rating curve table by name, falling back to the none entry.
     */
    final DamTopPanel dtp;

    /**
     * Constructs an <code>SetCurveTask</code> for the given panel.
     * @param dtp The parent damTopPanel.
     * @param s The string to set.
     */
    SetCurveTask(DamTopPanel dtp, String s) {
        this.dtp = dtp;
        this.s = s;
    }

    /**
     * Sets the gui values.
     *
     */
    @Override
    public void run() {
        if (dtp.disposed) return;
        // A null or empty name goes straight to the none entry.
        if (s != null && s.length() > 0) {
            dtp.curveCombo.setSelectedItem(s);
            dtp.curveCombo.setStoredValue(s);
            // If nothing is selected after trying the name, both the selection and the stored
            // value become the none entry.
            if (dtp.curveCombo.getSelectedItem() == null) {
                dtp.curveCombo.setSelectedItem(hms.Messages.getString("RSD_Curve_None"));
                dtp.curveCombo.setStoredValue(hms.Messages.getString("RSD_Curve_None"));
            }
        } else {
            dtp.curveCombo.setSelectedItem(hms.Messages.getString("RSD_Curve_None"));
            dtp.curveCombo.setStoredValue(hms.Messages.getString("RSD_Curve_None"));
        }
    }
}
