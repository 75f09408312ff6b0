package hms.gui.basin;

/**
 * Shows the analysis's description in the depth-area panel on the event dispatch thread.
 */
class TextUpdater4 implements Runnable {

    /** The panel updated. */
    final DepthAreaPanel owner;

    /** The description. */
    final String text;

    /**
     * @param owner the panel updated
     * @param text the description
     */
    TextUpdater4(DepthAreaPanel owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.descriptionField.setValue(text);
    }
}
