package hms.gui.results;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *    Class to handle selection of the arrow tool.
 *
 */
class ArrowToolListener implements ActionListener
{
    /**
     * The dialog whose panel is switched to arrow mode.
     */
    final GraphDialog dialog;

    ArrowToolListener(GraphDialog left)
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
        dialog.graphPanel.setPointerMode();
    }
}
