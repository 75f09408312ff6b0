package hms.gui.usgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

/**
 * Listens for the {@link ProgressMessageDialog} closing. If any sites failed they are
 * passed to the import table's model; otherwise the import dialog is disposed.
 */
class WindowCloseListener extends WindowAdapter
{

    final List<GageSite>  records;
    final ImportDialog owner;

    WindowCloseListener(ImportDialog owner, List<GageSite> records)
    {
        this.owner = owner;
        this.records = records;
    }

    @Override
    public void windowClosed(WindowEvent ev)
    {
        closeDialog();
    }

    @Override
    public void windowClosing(WindowEvent ev)
    {
        closeDialog();
    }

    /**
     * Called from both windowClosing and windowClosed, so one close can run this twice.
     */
    private void closeDialog()
    {
        // Failed sites keep the import dialog open so those rows can be corrected. With no
        // failures, the dialog is disposed.
        if (!records.isEmpty())
        {
            owner.table.getSiteModel()
                       .markFailed(records);
        }
        else
        {
            owner.dispose();
        }
    }
}
