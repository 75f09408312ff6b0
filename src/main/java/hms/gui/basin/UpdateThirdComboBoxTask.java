/*
 * Syncs the owner's third combo box with a path string, skipping a disposed owner. For a null or
 * empty value, the first item is selected and also becomes the stored value.
 */
package hms.gui.basin;

import hms.model.data.DataPaths;

class UpdateThirdComboBoxTask implements Runnable {
    final String value;
    final UncertaintyParameterEditor owner;


    UpdateThirdComboBoxTask(UncertaintyParameterEditor parent, String val) {
        this.owner = parent;
        this.value = val;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        if (value != null && value.length() > 0) {
            String oldVal = (String) owner.thirdComboBox.getSelectedItem();
            // A value that compares equal to the current item leaves the selection unchanged,
            // while the stored value below still takes the given spelling.
            if (DataPaths.pathComparator().compare(oldVal, value) != 0) {
                owner.thirdComboBox.setSelectedItem(value);
            }
            owner.thirdComboBox.setStoredValue(value);
        } else {
            owner.thirdComboBox.setSelectedIndex(0);
            owner.thirdComboBox.setStoredValue(owner.thirdComboBox.getSelectedItem());
        }
    }

}
