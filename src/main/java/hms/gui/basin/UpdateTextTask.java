package hms.gui.basin;

/**
 * Hands a text to a panel's updateText on the event dispatch thread.
 */
class UpdateTextTask implements Runnable {

    /** The panel updated. */
    final BaseflowBasePanel owner;

    /** The text handed on. */
    final String text;

    /**
     * @param owner the panel updated
     * @param text  the text handed on
     */
    UpdateTextTask(BaseflowBasePanel owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        // A panel released before the task ran keeps its old text.
        if (!owner.disposed) {
            owner.updateText(text);
        }
    }
}
