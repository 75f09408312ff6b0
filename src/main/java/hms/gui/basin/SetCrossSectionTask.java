package hms.gui.basin;

/**
 * The <code>SetCrossSectionTask</code> class is a task to update the name of the 
 * cross-section table.
 *
 *
 */
class SetCrossSectionTask implements Runnable {
    final String s;
    /**
     * Selects a cross section table by name, falling back to the none entry.
     */
    final DamTopPanel dtp;

    /**
     * Constructs an <code>SetCrossSectionTask</code> for the given panel.
     * @param dtp The parent damTopPanel.
     * @param s The string to set.
     */
    SetCrossSectionTask(DamTopPanel dtp, String s) {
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
            dtp.xsectCombo.setSelectedItem(s);
            dtp.xsectCombo.setStoredValue(s);
            // If nothing is selected after trying the name, both the selection and the stored
            // value become the none entry.
            if (dtp.xsectCombo.getSelectedItem() == null) {
                dtp.xsectCombo.setSelectedItem(hms.Messages.getString("RNO_Xsect_None"));
                dtp.xsectCombo.setStoredValue(hms.Messages.getString("RNO_Xsect_None"));
            }
        } else {
            dtp.xsectCombo.setSelectedItem(hms.Messages.getString("RNO_Xsect_None"));
            dtp.xsectCombo.setStoredValue(hms.Messages.getString("RNO_Xsect_None"));
        }
    }
}
