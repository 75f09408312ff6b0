/*
 * Selects the interval entry in a ControlPanel's combo that matches a minute count.
 * ControlPanel.syncInterval queues it on the Swing event thread when the selection is not forced.
 * It repeats the mapping in the forced branch of syncInterval, so the two must change together.
 */
package hms.gui.basin;

import hms.Messages;

class IntervalSetter implements Runnable {
    final ControlPanel panel;
    /**
     * Minutes to show; syncInterval replaces values below 1 with 15 before creating this task, but
     * other unlisted counts can still arrive.
     */
    final int minutes;

    IntervalSetter(ControlPanel panel, int minutes) {
        this.panel = panel;
        this.minutes = minutes;
    }

    @Override
    public void run() {
        // The panel may be disposed after this task was queued; its widgets are then left
        // untouched.
        if (panel.disposed) {
            return;
        }
        // Indices 0 to 17 follow the order of the labels that ControlPanel.buildUi puts into the
        // combo, from 1 minute to 24 hours. Each branch sets the index and then the matching
        // label; for example, 360 gives index 14 with the 6-hour label.
        if        (minutes == 1) {
            panel.intervalBox.setSelectedIndex(0);
            panel.intervalBox.selectValue(Messages.get("Control_1min"));
        } else if (minutes == 2) {
            panel.intervalBox.setSelectedIndex(1);
            panel.intervalBox.selectValue(Messages.get("Control_2min"));
        } else if (minutes == 3) {
            panel.intervalBox.setSelectedIndex(2);
            panel.intervalBox.selectValue(Messages.get("Control_3min"));
        } else if (minutes == 4) {
            panel.intervalBox.setSelectedIndex(3);
            panel.intervalBox.selectValue(Messages.get("Control_4min"));
        } else if (minutes == 5) {
            panel.intervalBox.setSelectedIndex(4);
            panel.intervalBox.selectValue(Messages.get("Control_5min"));
        } else if (minutes == 6) {
            panel.intervalBox.setSelectedIndex(5);
            panel.intervalBox.selectValue(Messages.get("Control_6min"));
        } else if (minutes == 10) {
            panel.intervalBox.setSelectedIndex(6);
            panel.intervalBox.selectValue(Messages.get("Control_10min"));
        } else if (minutes == 15) {
            panel.intervalBox.setSelectedIndex(7);
            panel.intervalBox.selectValue(Messages.get("Control_15min"));
        } else if (minutes == 20) {
            panel.intervalBox.setSelectedIndex(8);
            panel.intervalBox.selectValue(Messages.get("Control_20min"));
        } else if (minutes == 30) {
            panel.intervalBox.setSelectedIndex(9);
            panel.intervalBox.selectValue(Messages.get("Control_30min"));
        } else if (minutes == 60) {
            panel.intervalBox.setSelectedIndex(10);
            panel.intervalBox.selectValue(Messages.get("Control_1hr"));
        } else if (minutes == 120) {
            panel.intervalBox.setSelectedIndex(11);
            panel.intervalBox.selectValue(Messages.get("Control_2hr"));
        } else if (minutes == 180) {
            panel.intervalBox.setSelectedIndex(12);
            panel.intervalBox.selectValue(Messages.get("Control_3hr"));
        } else if (minutes == 240) {
            panel.intervalBox.setSelectedIndex(13);
            panel.intervalBox.selectValue(Messages.get("Control_4hr"));
        } else if (minutes == 360) {
            panel.intervalBox.setSelectedIndex(14);
            panel.intervalBox.selectValue(Messages.get("Control_6hr"));
        } else if (minutes == 480) {
            panel.intervalBox.setSelectedIndex(15);
            panel.intervalBox.selectValue(Messages.get("Control_8hr"));
        } else if (minutes == 720) {
            panel.intervalBox.setSelectedIndex(16);
            panel.intervalBox.selectValue(Messages.get("Control_12hr"));
        } else if (minutes == 1440) {
            panel.intervalBox.setSelectedIndex(17);
            panel.intervalBox.selectValue(Messages.get("Control_24hr"));
        } else {
            // No entry matched, so 15 minutes (index 7) is shown.
            panel.intervalBox.setSelectedIndex(7);
            panel.intervalBox.selectValue(Messages.get("Control_15min"));
        }
    }
}
