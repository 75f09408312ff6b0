/*
 * Keeps the wizard's four field selectors in step with the shapefile path text. Every document
 * event, whether insert, remove or attribute change, reloads each selector from the current path,
 * using the column list SelectionColumnMap gives for the same key the wizard's properties store
 * binds that selector to.
 */
package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class MuskingumWizardFieldListener implements DocumentListener
{
    final MaricopaMuskingumWizard wizard;

    MuskingumWizardFieldListener(MaricopaMuskingumWizard wizard)
    {
        this.wizard = wizard;
    }

    private void syncSelectors()
    {
        // Runs on every edit, so typing a path reloads all four selectors once per change.
        wizard.reachNameSelector.reloadFields(wizard.shapefileField, SelectionColumnMap.columnsFor("field.reach.name.selection"));
        wizard.kSelector.reloadFields(wizard.shapefileField, SelectionColumnMap.columnsFor("field.k.selection"));
        wizard.xSelector.reloadFields(wizard.shapefileField, SelectionColumnMap.columnsFor("field.x.selection"));
        wizard.subreachesSelector.reloadFields(wizard.shapefileField, SelectionColumnMap.columnsFor("field.subreaches.selection"));
    }

    @Override
    public void insertUpdate(DocumentEvent event)
    {
        syncSelectors();
    }

    @Override
    public void removeUpdate(DocumentEvent event)
    {
        syncSelectors();
    }

    @Override
    public void changedUpdate(DocumentEvent event)
    {
        syncSelectors();
    }
}
