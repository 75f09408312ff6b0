/*
 * Syncs the owner's second combo box with a path string, skipping a disposed owner. For a null or
 * empty value, the first item is selected and also becomes the stored value.
 */
package hms.gui.basin;

import hms.model.data.DataPaths;

class UpdateSecondComboBoxTask implements Runnable {
    final String value;
    final UncertaintyParameterEditor owner;

    UpdateSecondComboBoxTask(UncertaintyParameterEditor parent, String val) {
        this.owner = parent;
        this.value = val;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        if (value != null && value.length() > 0) {
            String oldVal = (String) owner.secondComboBox.getSelectedItem();
            // Selection changes only when the comparator reports a difference; the stored value is
            // updated in both cases.
            if (DataPaths.pathComparator().compare(oldVal, value) != 0) {
                owner.secondComboBox.setSelectedItem(value);
            }
            owner.secondComboBox.setStoredValue(value);
        } else {
            owner.secondComboBox.setSelectedIndex(0);
            owner.secondComboBox.setStoredValue(owner.secondComboBox.getSelectedItem());
        }
    }
}
