package hms.map;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.basin.task.SubbasinSplitTask;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinProxy;
import hms.model.data.DataStore;
import hms.util.TaskRunner;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;

/**
 * Runs a task at the clicked map location for the first selected element.
 * 
 **/
public class LocationQueryTool extends MapInteractionTool {

    private static Logger logger = Logger.getLogger(LocationQueryTool.class.getName());
    private Cursor cursor;

    public LocationQueryTool() {
        cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    /**
     * A single click splits the first element from DataStore, using the clicked point as the pour
     * point.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (!(e.getSource() instanceof MapPanel)) {
            return;
        }

        MapPanel mapPanel = (MapPanel) e.getSource();

        if (e.getClickCount() != 1) {
            return;
        }

        // A null first entry ends the click without a task.
        BasinElement element = DataStore.getElements()[0];
        if (element == null) {
            return;
        }

        BasinProxy basin = DataStore.getBasin();
        Point2D modelPt = mapPanel.screenToModel(e.getX(), e.getY(), (Point2D) null);

        Coordinate pourPoint = new Coordinate(modelPt.getX(), modelPt.getY());

        // Failures, a terrain that can't be read among them, are logged and shown as a popup
        // instead of reaching the event thread.
        try {
            SubbasinSplitTask task = SubbasinSplitTask.builder()
                    .setFrame(Hms.hmsFrame())
                    .setBasin(basin)
                    .setName(element.getName())
                    .setSplitType(element.getSplitType())
                    .setPourPoint(pourPoint)
                    .setMapPanel(mapPanel)
                    .build();
            TaskRunner.submit(task);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
            ErrorProcessor.notifyError(ex.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
        }

    }

    @Override
    void chooseTool(MouseEvent e, MapPanel mapPanel) {
        // this implements a do nothing approach to chooseTool, this class has no tool
    }

    @Override
    boolean isPanning() {
        // always report panning so that elements are never dragged with this tool
        return true;
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

}
