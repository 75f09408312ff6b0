/*
 * Syncs the owner's fourth combo box with a path string, skipping a disposed owner. For a null or
 * empty value, the first item is selected and also becomes the stored value.
 */
package hms.gui.basin;

import hms.model.data.DataPaths;

class UpdateFourthComboBoxTask implements Runnable {
    final String value;
    final UncertaintyParameterEditor owner;


    UpdateFourthComboBoxTask(UncertaintyParameterEditor parent, String val) {
        this.owner = parent;
        this.value = val;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        if (value != null && value.length() > 0) {
            String oldVal = (String) owner.fourthComboBox.getSelectedItem();
            // A value equal to the current item under the path comparator leaves the selection as
            // it is, yet the given spelling is still stored below.
            if (DataPaths.pathComparator().compare(oldVal, value) != 0) {
                owner.fourthComboBox.setSelectedItem(value);
            }
            owner.fourthComboBox.setStoredValue(value);
        } else {
            owner.fourthComboBox.setSelectedIndex(0);
            owner.fourthComboBox.setStoredValue(owner.fourthComboBox.getSelectedItem());
        }
    }
}
