/*
 * Detaches the query frame's query model when the frame is closing and again when it is closed.
 */
package hms.gui.usgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closes the query panel's query model when the frame closes. */
class PanelWindowCloseListener extends WindowAdapter
{

    final UsgsGageDataQueryFrame panel;

    PanelWindowCloseListener(UsgsGageDataQueryFrame panel)
    {
        this.panel = panel;
    }

    @Override
    public void windowClosed(WindowEvent ev)
    {
        // The null check skips a frame whose query model was never set.
        if (panel.queryModel != null)
        {
            panel.queryModel.detach();
        }
    }

    @Override
    public void windowClosing(WindowEvent ev)
    {
        if (panel.queryModel != null)
        {
            panel.queryModel.detach();
        }
    }
}
