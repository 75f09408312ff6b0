package hms.gui.usgs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Persists the import dialog's size and location whenever it is resized or moved. */
class DialogResizeListener extends ComponentAdapter
{

    final ImportDialog dialog;

    DialogResizeListener(ImportDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void componentResized(ComponentEvent ev)
    {
        // Both a resize and a move save the full bounds, so a move alone also rewrites the stored
        // size.
        dialog.saveBounds();
    }

    @Override
    public void componentMoved(ComponentEvent ev)
    {
        dialog.saveBounds();
    }

}
