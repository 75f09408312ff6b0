/*
 * Runnable that replaces the optimization panel's name text with a new one only if the current
 * text matches the expected text under DataPaths' name comparator. It does nothing while
 * suppressUpdates is set.
 */
package hms.gui.basin;

import hms.model.data.DataPaths;

class TextReplaceUpdate implements Runnable {

    final String expectedText;

    final String newText;

    final OptimizationPanel owner;

    TextReplaceUpdate(final OptimizationPanel owner,
                      final String expectedText,
                      final String newText) {
        this.owner = owner;
        this.expectedText = expectedText;
        this.newText = newText;
    }

    public void run() {
        if (owner.suppressUpdates) {
            return;
        }
        if (DataPaths.getNameComparator().compare(owner.nameField.getText(), expectedText) == 0) {
            owner.nameField.setText(newText);
        }
    }
}
