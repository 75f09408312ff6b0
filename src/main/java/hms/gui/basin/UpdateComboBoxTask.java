/*
 * Syncs the owner's first combo box with a path string unless the owner is disposed. A non-empty
 * value is selected only when DataPaths.pathComparator says it differs from the current item, but
 * it always becomes the stored value. A null or empty value selects index 0 and stores that item.
 */
package hms.gui.basin;

import hms.model.data.DataPaths;

class UpdateComboBoxTask implements Runnable {
    final String value;
    final UncertaintyParameterEditor owner;


    UpdateComboBoxTask(UncertaintyParameterEditor parent, String val) {
        this.owner = parent;
        this.value = val;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        if (value != null && value.length() > 0) {
            String oldVal = (String) owner.firstComboBox.getSelectedItem();
            if (DataPaths.pathComparator().compare(oldVal, value) != 0) {
                owner.firstComboBox.setSelectedItem(value);
            }
            owner.firstComboBox.setStoredValue(value);
        } else {
            owner.firstComboBox.setSelectedIndex(0);
            owner.firstComboBox.setStoredValue(owner.firstComboBox.getSelectedItem());
        }
    }
}
