/*
 * Rebuilds the owner's path combo from getPathNames and tries to keep the item selected before the
 * rebuild. When nothing ends up selected, the first path is chosen.
 */
package hms.gui.basin;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class RefreshComboModelTask implements Runnable {
    final UncertaintyParameterEditor owner;

    RefreshComboModelTask(UncertaintyParameterEditor parent) {
        this.owner = parent;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        Vector<String> paths = owner.getPathNames();
        String orig = null;
        orig = (String) owner.pathCombo.getSelectedItem();

        owner.pathCombo.setModel(new DefaultComboBoxModel<>(paths));
        // With an empty path list the new model has nothing to select, and both steps are skipped.
        if (paths.size() > 0) {
            if ((orig != null) && (orig.length() > 0)) {
                owner.pathCombo.setSelectedItem(orig);
            }
            if (owner.pathCombo.getSelectedIndex() < 0) {
                owner.pathCombo.setSelectedIndex(0);
            }
        }
    }
}
