/*
 * Splits a subbasin of a basin model at a pour point. It acquires the basin and checks that the
 * pour point lies inside the named element's geometry, with the geometry buffered for reach
 * splits. It then shows BasinSplitter's split geometries on the map panel and asks the user to
 * accept or revert. On accept, the split runs inside the model's change, batch and element-update
 * brackets, which a finally block closes in reverse order. The basin is released whenever it was
 * acquired, failures return -1 with a popup, and the map interaction tool is reset on the event
 * thread at the end.
 */
package hms.basin.task;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.geo.BasinSplitter;
import hms.grid.GridGeometry;
import hms.grid.raster.RasterFileReader;
import hms.gui.widgets.ProgressDialog;
import hms.map.MapInteractionTool;
import hms.map.MapPanel;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.project.ElementType;

import java.awt.Frame;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

public class SubbasinSplitTask implements Callable {

    private static Logger LOGGER = Logger.getLogger(SubbasinSplitTask.class.getName());

    private final Frame frame;
    private final BasinProxy basin;
    private final String name;
    private final ElementType splitType;
    private final Coordinate pourPoint;
    private final double bufferDistance;
    private final MapPanel mapPanel;

    /**
     * Built once in the constructor from the builder's values, so every builder setting has to be
     * in place before build().
     */
    private final BasinSplitter splitter;

    public SubbasinSplitTask(SubbasinSplitTaskBuilder builder) {
        frame = builder.frame;
        basin = builder.basin;
        name = builder.name;
        splitType = builder.splitType;
        pourPoint = builder.pourPoint;
        bufferDistance = builder.bufferDistance;
        mapPanel = builder.mapPanel;

        splitter = BasinSplitter.builder()
                .setBasin(basin)
                .setName(name)
                .setType(splitType)
                .setPoint(pourPoint)
                .setDistance(bufferDistance)
                .build();
    }

    public static SubbasinSplitTaskBuilder builder() {
        return new SubbasinSplitTaskBuilder();
    }

    public Integer split() throws Exception {
        boolean pointInside = false;
        BasinModel model = null;

        try {
            if (basin != null) {
                // Check that pour point is inside subbasin...
                model = basin.acquire();
                Geometry basinGeom = model.getElement(name).getGeometry();
                Point pp = new GeometryFactory().createPoint(pourPoint);

                // Any split type other than SUBBASIN or REACH leaves pointInside false and fails
                // the check below.
                if (this.splitType.equals(ElementType.SUBBASIN)) {
                    pointInside = pp.intersects(basinGeom);
                } else if (this.splitType.equals(ElementType.REACH)) {
                    // allow a fuzz factor
                    try (RasterFileReader gr = RasterFileReader.open(model.getGridData().getGridFile())) {
                        GridGeometry gq = gr.getCoverage();
                        double dist;
                        // Example: with the builder's NaN default and a cell size of 30, the
                        // geometry is buffered by 15; a buffer distance set on the builder
                        // replaces the cell-based value.
                        if (!Double.isNaN(bufferDistance)) {
                            dist = bufferDistance;
                        } else {
                            dist = gq.getCellSize() / 2.0;
                        }
                        Geometry poly;
                        poly = basinGeom.buffer(dist);
                        pointInside = pp.intersects(poly);
                    }
                }

                if (!pointInside) {
                    String errMsg = Messages.getString("Split_Failed_Intersect");
                    ErrorProcessor.notifyError(errMsg, ErrorLevel.ERROR, ErrorDestination.POPUP);
                    // This return skips the inner finally, so the outer finally releases the
                    // basin.
                    return -1;
                }
            } else {
                return -1;
            }

            // show a progress dialog while the split geometries are computed
            final ProgressDialog progressDlg = new ProgressDialog();
            progressDlg.setTitle(Messages.getString("SubbasinSplitCalc_Process_Title") + " [" + basin.readName() + "]");
            progressDlg.setMessage(Messages.getString("SubbasinSplitCalc_Process_Message"));
            progressDlg.setLocationRelativeTo((frame != null) ? frame : Hms.hmsFrame());
            progressDlg.setVisible(true);

            try {
                boolean proceed = false;

                // The preview stays on the map only while the user decides; the finally below
                // clears it even if the option dialog throws.
                mapPanel.showGeometries(splitter.getSplitGeometries());
                progressDlg.setVisible(false);

                try {
                    Object[] options = new Object[2];
                    options[0] = Messages.getString("SubbasinSplit_Process_Accept");
                    options[1] = Messages.getString("SubbasinSplit_Process_Revert");
                    int response = JOptionPane.showOptionDialog(Hms.hmsFrame(),
                            Messages.getString("SubbasinSplit_Process_Question"),
                            Messages.getString("SubbasinSplit_Process_Title"),
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null, options, options[0]);
                    // showOptionDialog returns the chosen option's index, and YES_OPTION is 0, the
                    // Accept option; choosing Revert (1) or closing the dialog (-1) leaves proceed
                    // false.
                    if (response == JOptionPane.YES_OPTION) {
                        proceed = true;
                    }
                } finally {
                    mapPanel.clearGeometries();
                }

                if (proceed) {
                    progressDlg.setVisible(true);

                    // The three begin calls are matched by end calls in reverse order in the
                    // finally, so the brackets are closed even if split throws.
                    model.getChangeSupport().beginChanges();
                    model.beginBatch();
                    model.getElements().beginUpdate();

                    try {
                        splitter.split();
                    } finally {
                        model.getElements().endUpdate();
                        model.getElements().fireChanged();
                        model.endBatch();
                        model.getChangeSupport().endChanges();
                    }
                }
            } finally {
                // Setting model to null tells the outer finally that the basin is already
                // released, so it is not released twice.
                model = null;
                basin.release();
                progressDlg.dispose();
            }
        } catch (Exception e) {
            // The message of any exception, including ones from acquire, the raster reader or the
            // split, is shown as a popup error.
            String errMsg = e.getMessage();
            ErrorProcessor.notifyError(errMsg, ErrorLevel.ERROR, ErrorDestination.POPUP);
            return -1;
        } finally {
            // release the basin if it was acquired but never reached the inner finally block
            if (model != null) {
                basin.release();
            }
            // reset interaction tool...
            SwingUtilities.invokeLater(() -> {
                Hms.hmsFrame().getMapView().setInteractionTool(new MapInteractionTool());
                Hms.hmsFrame().refresh();
            });
        }

        return 0;
    }

    @Override
    public Object call() throws Exception {
        return split();
    }
}
