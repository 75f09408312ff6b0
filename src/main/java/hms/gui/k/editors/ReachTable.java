/*
 * Configures the renderers and editors of the reach sediment table: first the columns for the
 * current routing method, then the columns shared by every method. Setup runs once at construction
 * and again after each header-row event from the model, so the configuration is reapplied after
 * the column structure changes.
 */
package hms.gui.k.editors;

import hms.model.basin.erosion.SedimentRoutingMethod;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

class ReachTable extends FillActions {

    private final transient BasinTypeHolder basinTypeHolder;

    public ReachTable(BasinTypeHolder specificMethodContext) {
        super(specificMethodContext);
        this.basinTypeHolder = specificMethodContext;
        setUp();
        // The listener is added after the first setUp; invokeLater defers the repeat until the
        // current event has been handled.
        getModel().addTableModelListener(event -> {
            if (event.getFirstRow() == TableModelEvent.HEADER_ROW) {
                SwingUtilities.invokeLater(this::setUp);
            }
        });
    }

    @Override
    void setUp() {
        // Only the block matching the current method runs; UNSPECIFIED and other methods get only
        // the common setup below.
        if (basinTypeHolder.getReachMethod()
                           .equals(SedimentRoutingMethod.MUSKINGUM)) {
            MuskingumSedimentTableView.configureColumns(this);
        }
        if (basinTypeHolder.getReachMethod()
                           .equals(SedimentRoutingMethod.LINEAR_RESERVOIR)) {
            SedimentReachTable.configureTable(this);
        }
        if (basinTypeHolder.getReachMethod()
                           .equals(SedimentRoutingMethod.FISCHER)) {
            FischersReachColumns.configureTable(this);
        }
        if (basinTypeHolder.getReachMethod()
                           .equals(SedimentRoutingMethod.SWAT) ||
            basinTypeHolder.getReachMethod().equals(SedimentRoutingMethod.NONE)) {
            SwatColumns.configureColumns(this);
        }
        SedimentTableView.configureColumns(this);
        SedimentColumnSetup.applyRenderers(this);
        SedimentTable.configureColumns(this);
        HinderedSettlingTableSetup.configureTable(this);
        SedimentSdrReachTable.configureEditors(this);
        // With auto-resize off, each column keeps its own width instead of all columns being
        // squeezed into the view width.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

}
