/*
 * Replaces the owner's path field text with newText only while the field still matches
 * expectedText under DataPaths.pathComparator. A field changed to anything else is left as is, and
 * a disposed owner is skipped.
 */
package hms.gui.basin;

import hms.model.data.DataPaths;

class UpdateTextFieldTask implements Runnable {
    final String expectedText;
    final String newText;
    final UncertaintyParameterEditor owner;

    UpdateTextFieldTask(UncertaintyParameterEditor parent, String expected, String newVal) {
        this.owner = parent;
        this.expectedText = expected;
        this.newText = newVal;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        if (DataPaths.pathComparator().compare(owner.pathField.getText(), expectedText) == 0) {
            owner.pathField.setText(newText);
        }
    }
}
