/*
 * Runnable that sets the owning uncertainty panel's nameLabel text to a captured string, and skips
 * the change entirely when the panel's suppressUpdates flag is set.
 */
package hms.gui.basin;

class DescriptionUpdateTask implements Runnable {

    final String text;

    final UncertaintyAnalysisPanel owner;

    DescriptionUpdateTask(final UncertaintyAnalysisPanel owner, final String text) {
        this.owner = owner;
        this.text = text;
    }

    public void run() {
        if (owner.suppressUpdates) {
            return;
        }
        owner.nameLabel.setText(text);
    }
}
