package hms.gui.results;

import hec.gfx2d.PlotPropertiesDialog;

import hms.Hms;
import hms.gui.ResultsWindow;

import java.awt.BorderLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * A graph panel allowing DropTarget behavior.
 */
public abstract class DroppableGraphPanel extends BaseGraphPanel implements DropTargetListener
{

    /**
     * The DataDisplayInfo objects for the curves in the graph.
     */
    ArrayList<DataDisplayInfo> dataInfos;

    /**
     * Creates new DroppableGraphPanel
     *
     * @param resultsWindow The results window for the Graph
     */
    protected DroppableGraphPanel(ResultsWindow resultsWindow)
    {
        // The inherited index starts at zero.
        super(resultsWindow);

        index = 0;

        // No popup menu on right clicks in the plot.
        graphPanel.setIgnorePopupPlotEvents(true);

        // The plot panel fills the whole panel.
        setLayout(new BorderLayout());
        add(graphPanel, BorderLayout.CENTER);

        // This list starts empty; each curve shown adds one entry.
        dataInfos = new ArrayList<>();

        // Add me as a DropTarget
        new DropTarget(this, this);
    }

    /**
     * Shows the plot properties dialog, owned by the main frame.
     */
    @Override
    public void showProperties()
    {
        // The dialog's owner is the main frame, and it edits this panel's plot panel.
        PlotPropertiesDialog propertiesDialog =
                new PlotPropertiesDialog(Hms.hmsFrame(), true);
        propertiesDialog.setTitle("Graph Properties");
        propertiesDialog.setG2dPanel(graphPanel);
        propertiesDialog.pack();
        propertiesDialog.setVisible(true);
    }
    
    /**
     * setupView runs now; refreshView is queued so it runs after the current event.
     */
    void initializeView()
    {
        setupView();
    
        SwingUtilities.invokeLater(this::refreshView);
    }

    /**
     * Accepts the drag only if it is a copy operation.
     *
     * @param e DropTargetDragEvent
     */
    private void acceptDragIfCopy(DropTargetDragEvent e)
    {
        // Only copy drags are accepted; move and link drags are rejected.
        int action = e.getDropAction();
        if (action == DnDConstants.ACTION_COPY)
        {
            e.acceptDrag(action);
        }
        else
        {
            e.rejectDrag();
        }
    }


    /**
     * Called when user drags something over this window. This does not check for compatability of attempted drop.
     *
     * @param e DropTargetDragEvent
     */
    @Override
    public void dragEnter(DropTargetDragEvent e)
    {
        // Enter, over and action change apply the same rule, so changing the drop action during a
        // drag is checked again.
        acceptDragIfCopy(e);
    }

    /**
     * Called when user drags something out of this window. Does nothing.
     *
     * @param e DropTargetEvent
     */
    @Override
    public void dragExit(DropTargetEvent e)
    {
    }

    /**
     * Called when something is dragged over this panel.
     *
     * @param e DropTargetDragEvent
     */
    @Override
    public void dragOver(DropTargetDragEvent e)
    {
        acceptDragIfCopy(e);
    }

    /**
     * Called when dragged over this object and action changes.
     *
     * @param e DropTargetDragEvent
     */
    @Override
    public void dropActionChanged(DropTargetDragEvent e)
    {
        acceptDragIfCopy(e);
    }

}
