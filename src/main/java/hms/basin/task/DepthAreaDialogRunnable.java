/*
 * Builds and shows one depth-area progress dialog on the Swing event thread, places it at the
 * cascade offset the batch computed, and hands the dialog back to the waiting batch thread through
 * the shared AtomicReference.
 */
package hms.basin.task;

import hms.Hms;
import hms.gui.DepthAreaDialog;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.data.DataStore;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

class DepthAreaDialogRunnable implements Runnable {
    final String item;
    final Point location;
    final int col;
    final int adj;
    final boolean last;
    final AtomicReference ref;

    DepthAreaDialogRunnable(DepthAreaBatchTask test, String item, Point location, int col, int adj, boolean last, AtomicReference ref) {
        this.item = item;
        this.location = location;
        this.col = col;
        this.adj = adj;
        this.last = last;
        this.ref = ref;
    }

    @Override
    public void run() {
        DepthAreaDialog dlg;
        DepthAreaAnalysis analysis = DataStore.getProject().getDepthAreaAnalysisManager().getAnalysis(item, true);
        if (Hms.hmsFrame() != null) {
            dlg = new DepthAreaDialog(Hms.hmsFrame(), analysis, Hms.hmsFrame());
        } else {
            dlg = new DepthAreaDialog(analysis);
        }

        // Example: with the frame at (100, 100), col 0 and adj 25, the dialog is placed at (175,
        // 175).
        dlg.setLocation(location.x + 50 + col + adj, location.y + 50 + adj);

        // Every dialog except the batch's last has auto-close switched off with a zero delay.
        if (!last) {
            dlg.setAutoCloseDelay(0);
            dlg.setAutoClose(false);
        }

        dlg.showDialog();
        // The reference is set after showing, so the batch thread can read it once invokeAndWait
        // returns.
        ref.set(dlg);
    }
}
