/*
 * Sets which PairedDataPanel controls accept input when run. If the project forbids saving, all
 * thirteen listed controls are disabled. Otherwise the six basic fields are enabled and
 * updateDependentState runs. The point, boundary, value and table-editing controls are then set
 * from the panel's series kind and, for the non-parameter kinds, from whether the selected entry
 * type equals the localized external entry label.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.grid.DataType;

/**
 * Updates the state of controls (enabled/disabled, etc).
 */
class ControlStateUpdater implements Runnable
{
    final PairedDataPanel panel;
    ControlStateUpdater(PairedDataPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void run()
    {
        if(!panel.project.savePermitted())
        {
            panel.textField.setEnabled(false);
            panel.nameField.setEnabled(false);
            panel.entryTypeCombo.setEnabled(false);
            panel.dateField.setEnabled(false);
            panel.timeField.setEnabled(false);
            panel.unitsField.setEnabled(false);
            panel.endDateField.setEnabled(false);
            panel.pointCombo.setEnabled(false);
            panel.boundaryCombo.setEnabled(false);
            panel.valueField.setEnabled(false);
            panel.tableButton.setEnabled(false);
            panel.addButton.setEnabled(false);
            panel.removeButton.setEnabled(false);
        }
        else
        {
            panel.textField.setEnabled(true);
            panel.nameField.setEnabled(true);
            panel.entryTypeCombo.setEnabled(true);
            panel.dateField.setEnabled(true);
            panel.timeField.setEnabled(true);
            panel.unitsField.setEnabled(true);
            // Called before the kind-specific settings below, so for any control it sets that is
            // also set there, the later call decides the final state.
            panel.updateDependentState();

            // Read once and compared with the localized external entry label in the unit
            // hydrograph and default branches; the parameter value branch does not use it.
            final String entryChoice = (String) panel.entryTypeCombo.getSelectedItem();
            if(panel.seriesKind.equals(DataType.PARAMETER_VALUE) || panel.seriesKind.equals(DataType.PARAMETER_VALUE_PATTERN) )
            {
                // allow entry of single parameter value
                panel.tableButton.setEnabled(true);
                panel.addButton.setEnabled(true);
                panel.removeButton.setEnabled(true);
                // The point selector is enabled only when it has items and the table of values is
                // not blank.
                panel.pointCombo.setEnabled(panel.pointCombo.getItemCount() > 0 && !panel.valuesModel.isBlank());
            }
            else if(panel.seriesKind.equals(DataType.UHG_TABLE))
            {
                // Externally supplied unit hydrographs disable point and boundary selection;
                // valueField stays enabled for either entry type.
                if(entryChoice.compareTo(Messages.getString("PD_EntryType_External")) == 0)
                {
                    panel.pointCombo.setEnabled(false);
                    panel.boundaryCombo.setEnabled(false);
                    panel.valueField.setEnabled(true);
                }
                else
                {
                    panel.pointCombo.setEnabled(true);
                    panel.boundaryCombo.setEnabled(true);
                    panel.valueField.setEnabled(true);
                }
            }
            else
            {
                // For any other kind, only pointCombo depends on the entry type; boundaryCombo,
                // valueField and the table buttons are not set by this branch.
                if(entryChoice.compareTo(Messages.getString("PD_EntryType_External")) == 0)
                {
                    panel.pointCombo.setEnabled(false);
                }
                else
                {
                    panel.pointCombo.setEnabled(true);
                }
            }
        }
    }
}
