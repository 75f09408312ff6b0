/*
 * Runnable that selects, in a depth-area panel's interval combo, the entry that matches a minute
 * count, and does nothing once the panel is disposed.
 */
package hms.gui.basin;

import hms.Messages;

class DepthAreaIntervalSetter implements Runnable {
    final DepthAreaPanel panel;
    /**
     * Minutes to show; only the 18 counts tested below have their own entry, and every other count
     * selects the 15-minute entry.
     */
    final int minutes;

    DepthAreaIntervalSetter(DepthAreaPanel panel, int minutes) {
        this.panel = panel;
        this.minutes = minutes;
    }

    @Override
    public void run() {
        // The panel may have been disposed after this task was created, in which case its combo is
        // left untouched.
        if (panel.disposed) {
            return;
        }

        // Indices 0 to 17 pair with the labels from 1 minute to 24 hours, so the combo's entries
        // must be in that order. Each branch sets the index and then selects the matching
        // localized label. For example, 120 gives index 11 with the 2-hour label.
        if (minutes == 1) {
            panel.intervalCombo.setSelectedIndex(0);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_1min"));
        } else if (minutes == 2) {
            panel.intervalCombo.setSelectedIndex(1);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_2min"));
        } else if (minutes == 3) {
            panel.intervalCombo.setSelectedIndex(2);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_3min"));
        } else if (minutes == 4) {
            panel.intervalCombo.setSelectedIndex(3);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_4min"));
        } else if (minutes == 5) {
            panel.intervalCombo.setSelectedIndex(4);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_5min"));
        } else if (minutes == 6) {
            panel.intervalCombo.setSelectedIndex(5);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_6min"));
        } else if (minutes == 10) {
            panel.intervalCombo.setSelectedIndex(6);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_10min"));
        } else if (minutes == 15) {
            panel.intervalCombo.setSelectedIndex(7);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_15min"));
        } else if (minutes == 20) {
            panel.intervalCombo.setSelectedIndex(8);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_20min"));
        } else if (minutes == 30) {
            panel.intervalCombo.setSelectedIndex(9);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_30min"));
        } else if (minutes == 60) {
            panel.intervalCombo.setSelectedIndex(10);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_1hr"));
        } else if (minutes == 120) {
            panel.intervalCombo.setSelectedIndex(11);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_2hr"));
        } else if (minutes == 180) {
            panel.intervalCombo.setSelectedIndex(12);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_3hr"));
        } else if (minutes == 240) {
            panel.intervalCombo.setSelectedIndex(13);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_4hr"));
        } else if (minutes == 360) {
            panel.intervalCombo.setSelectedIndex(14);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_6hr"));
        } else if (minutes == 480) {
            panel.intervalCombo.setSelectedIndex(15);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_8hr"));
        } else if (minutes == 720) {
            panel.intervalCombo.setSelectedIndex(16);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_12hr"));
        } else if (minutes == 1440) {
            panel.intervalCombo.setSelectedIndex(17);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_24hr"));
        } else {
            // If no entry matched, 15 minutes (index 7) is used.
            panel.intervalCombo.setSelectedIndex(7);
            panel.intervalCombo.selectValue(Messages.get("DepthArea_15min"));
        }
    }
}
