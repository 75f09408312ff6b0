/*
 * Keeps the query frame's gage table in step with a text field by refreshing its table model after
 * every insert, removal or attribute change.
 */
package hms.gui.usgs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Refreshes the query frame's table model whenever the watched document changes. */
class ParameterFieldListener implements DocumentListener
{

    final UsgsGageDataQueryFrame panel;

    ParameterFieldListener(UsgsGageDataQueryFrame panel)
    {
        this.panel = panel;
    }

    @Override
    public void insertUpdate(DocumentEvent ev)
    {
        refreshTable();
    }

    @Override
    public void removeUpdate(DocumentEvent ev)
    {
        refreshTable();
    }

    @Override
    public void changedUpdate(DocumentEvent ev)
    {
        refreshTable();
    }

    private void refreshTable()
    {
        // The model is looked up on each event instead of being held, so the model refreshed is
        // always the one installed now.
        UsgsGageTableModel model = panel.dataTable.getGageModel();
        model.refresh();
    }
}
