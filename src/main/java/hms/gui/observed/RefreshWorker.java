package hms.gui.observed;

import hms.basin.flow.OutletFinder;
import hms.geo.transform.CoordinateTransformer;

import java.awt.Cursor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.locationtech.jts.geom.Coordinate;

/**
 * Background worker that recomputes the outlet map after a
 * refresh request. Errors are logged and leave the editors'
 * previous values in place.
 */
class RefreshWorker extends SwingWorker<Map<String, double[]>, Void> {
    final ObservedDataTable table;
    final JFrame frame;
    final int callId;

    RefreshWorker(ObservedDataTable table, JFrame frame, int callId) {
        this.table = table;
        this.frame = frame;
        this.callId = callId;
    }

    @Override
    protected Map<String, double[]> doInBackground() throws Exception {
        // Runs off the EDT; any exception reaches done() as an ExecutionException.
        return computeOutletRadians();
    }

    /**
     * Returns an empty map when no outlets are found or the geo reference has no CRS.
     */
    protected Map<String, double[]> computeOutletRadians() {
        Map<String, Coordinate> outlets = new OutletFinder(table.geo)
                .findOutlets(table.model.getElementManager().getElements());
        String geoCrs = table.geo.getCrs();
        Map<String, double[]> outletRadians = new HashMap<>();
        if (!outlets.isEmpty() && geoCrs != null && !geoCrs.isEmpty()) {
            // One transformer serves all outlets and is closed by try-with-resources.
            try (var xform = CoordinateTransformer.builder()
                    .fromCrs(geoCrs).toGeographic().build()) {
                for (var entry : outlets.entrySet()) {
                    Coordinate coord = entry.getValue();
                    double[] ll = xform.transform(coord.getX(), coord.getY());
                    // The transformer gives longitude then latitude, the order in which the
                    // editors read them; stored in radians: {-90, 45} becomes {-1.571, 0.785}.
                    outletRadians.put(entry.getKey(),
                            new double[] {Math.toRadians(ll[0]), Math.toRadians(ll[1])});
                }
            }
        }
        return outletRadians;
    }

    @Override
    protected void done() {
        if (frame != null) frame.setCursor(Cursor.getDefaultCursor());
        // done() runs on the EDT, like refreshOutlets, so this comparison cannot race with a new
        // request.
        if (callId != table.refreshCount) return; // superseded by newer refresh
        try {
            Map<String, double[]> result = get();
            // Pass the outlet map to all three editors.
            table.flowEditor.setDepths(result);
            table.stageEditor.setDepths(result);
            table.sweEditor.setDepths(result);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // On failure the editors keep their previous outlet maps.
            ObservedDataTable.LOGGER.log(Level.WARNING, "Failed to refresh observed data outlets", e);
        }
    }
}
