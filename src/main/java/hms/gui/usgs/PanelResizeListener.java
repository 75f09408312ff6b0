package hms.gui.usgs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Persists the query panel's size and location whenever it is resized or moved. */
class PanelResizeListener extends ComponentAdapter
{

    final UsgsGageDataQueryFrame panel;

    PanelResizeListener(UsgsGageDataQueryFrame panel)
    {
        this.panel = panel;
    }

    @Override
    public void componentResized(ComponentEvent ev)
    {
        // Both a resize and a move save the full bounds, so a move alone also rewrites the stored
        // size.
        panel.saveBounds();
    }

    @Override
    public void componentMoved(ComponentEvent ev)
    {
        panel.saveBounds();
    }

}
