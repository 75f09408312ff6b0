/*
 * Keeps the zone selections of an OptimizationParamPanel consistent when the basin model adds,
 * removes or renames a basin. Each callback defers its work to the Swing event thread with
 * invokeLater. It then reads the zone config combo's current value and calls beginUpdate on the
 * panel. Finally it reselects a value while the panel's zoneEventsSuppressed flag is raised, and a
 * finally block lowers the flag even if a selection call throws.
 */
package hms.gui.basin;

import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinModel;

import java.util.Objects;

import javax.swing.SwingUtilities;

class BasinSelectionListener extends BasinModelAdapter {

    /**
     * Panel whose three zone combos and suppression flag every callback reads and writes; set once
     * at construction.
     */
    final OptimizationParamPanel owner;

    BasinSelectionListener(final OptimizationParamPanel owner, final BasinModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void basinRemoved(final ElementIdentifier basin) {
        // If the removed basin was the selected one, for example "East" removed while "East" is
        // shown, all three zone combos go back to NONE. Removing "West" instead puts "East" back.
        SwingUtilities.invokeLater(() -> {
            final String selected = owner.zoneConfigCombo.getSelectedValue();
            owner.beginUpdate();
            owner.zoneEventsSuppressed = true;
            try {
                if (Objects.equals(selected, basin.getName())) {
                    owner.zoneConfigCombo.setSelectedItem(OptimizationParamPanel.NONE);
                    owner.zoneObjCombo.setSelectedItem(OptimizationParamPanel.NONE);
                    owner.zoneCombo.setSelectedItem(OptimizationParamPanel.NONE);
                } else {
                    owner.zoneConfigCombo.setSelectedItem(selected);
                }
            } finally {
                owner.zoneEventsSuppressed = false;
            }
        });
    }

    @Override
    public void basinAdded(final ElementIdentifier basin) {
        SwingUtilities.invokeLater(() -> {
            final String selected = owner.zoneConfigCombo.getSelectedValue();
            owner.beginUpdate();
            owner.zoneEventsSuppressed = true;
            try {
                owner.zoneConfigCombo.setSelectedItem(selected);
            } finally {
                owner.zoneEventsSuppressed = false;
            }
        });
    }

    @Override
    public void basinRenamed(final String oldName, final String newName) {
        // The selection follows the rename only when the old name was selected: "A" renamed to "B"
        // while "A" is shown selects "B". Any other selection is put back unchanged.
        SwingUtilities.invokeLater(() -> {
            final String currentName = owner.zoneConfigCombo.getSelectedValue();
            owner.beginUpdate();
            owner.zoneEventsSuppressed = true;
            try {
                if (Objects.equals(currentName, oldName)) {
                    owner.zoneConfigCombo.setSelectedItem(newName);
                } else {
                    owner.zoneConfigCombo.setSelectedItem(currentName);
                }
            } finally {
                owner.zoneEventsSuppressed = false;
            }
        });
    }
}
