package hms.gui.results;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *    Class to handle selection of the zoom tool.
 *
 */
class ZoomToolListener implements ActionListener
{
    /**
     * The dialog whose panel is switched to zoom mode.
     */
    final GraphDialog dialog;

    ZoomToolListener(GraphDialog left)
    {
        super();
        this.dialog = left;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent left)
    {
        // Requires graphPanel to be set; it is null after the dialog closes.
        dialog.graphPanel.setZoomMode();
    }
}
