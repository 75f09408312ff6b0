/*
 * Runnable that shows a time interval, given as a whole number of minutes, in the uncertainty
 * panel's interval combo. Each branch sets both the selected index and the displayed text, so the
 * two always agree. The task does nothing while the panel's suppressUpdates flag is set. The
 * accepted values are 1 through 6, then 10, 15, 20, 30, 60, 120, 180, 240, 360, 480, 720 and 1440,
 * mapped in ascending order to indices 0 through 17.
 */
package hms.gui.basin;

import hms.Messages;

class IntervalSelectTask implements Runnable {

    /**
     * Interval in minutes, compared exactly, so a value must equal one of the listed cases to get
     * its own entry.
     */
    final int interval;

    final UncertaintyAnalysisPanel owner;

    IntervalSelectTask(final UncertaintyAnalysisPanel owner, final int interval) {
        this.owner = owner;
        this.interval = interval;
    }

    public void run() {
        // Checked before any combo change, so a suppressed run leaves both index and text as they
        // were.
        if (owner.suppressUpdates) {
            return;
        }
        // Index order follows the ascending values. For example, 6 uses index 5, and 10 takes
        // index 6 because 7, 8 and 9 have no entry.
        if (interval == 1) {
            owner.intervalCombo.setSelectedIndex(0);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_1min"));
        } else if (interval == 2) {
            owner.intervalCombo.setSelectedIndex(1);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_2min"));
        } else if (interval == 3) {
            owner.intervalCombo.setSelectedIndex(2);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_3min"));
        } else if (interval == 4) {
            owner.intervalCombo.setSelectedIndex(3);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_4min"));
        } else if (interval == 5) {
            owner.intervalCombo.setSelectedIndex(4);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_5min"));
        } else if (interval == 6) {
            owner.intervalCombo.setSelectedIndex(5);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_6min"));
        } else if (interval == 10) {
            owner.intervalCombo.setSelectedIndex(6);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_10min"));
        } else if (interval == 15) {
            owner.intervalCombo.setSelectedIndex(7);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_15min"));
        } else if (interval == 20) {
            owner.intervalCombo.setSelectedIndex(8);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_20min"));
        } else if (interval == 30) {
            owner.intervalCombo.setSelectedIndex(9);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_30min"));
        } else if (interval == 60) {
            owner.intervalCombo.setSelectedIndex(10);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_1hr"));
        } else if (interval == 120) {
            owner.intervalCombo.setSelectedIndex(11);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_2hr"));
        } else if (interval == 180) {
            owner.intervalCombo.setSelectedIndex(12);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_3hr"));
        } else if (interval == 240) {
            owner.intervalCombo.setSelectedIndex(13);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_4hr"));
        } else if (interval == 360) {
            owner.intervalCombo.setSelectedIndex(14);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_6hr"));
        } else if (interval == 480) {
            owner.intervalCombo.setSelectedIndex(15);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_8hr"));
        } else if (interval == 720) {
            owner.intervalCombo.setSelectedIndex(16);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_12hr"));
        } else if (interval == 1440) {
            owner.intervalCombo.setSelectedIndex(17);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_24hr"));
        } else {
            // An unlisted value, such as 45, matches nothing above and falls back to index 7, the
            // "15min" entry.
            owner.intervalCombo.setSelectedIndex(7);
            owner.intervalCombo.setDisplayedValue(Messages.getString("UncertaintyAnalysis_15min"));
        }
    }
}
