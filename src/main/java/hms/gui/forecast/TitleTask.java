package hms.gui.forecast;

/**
 * A Task which does the real work for the DialogWindowBase. Sets the title
 * that was built off the event thread.
 */
class TitleTask implements Runnable {

    final DialogWindowBase dialog;
    final String title;

    TitleTask(DialogWindowBase dialog, String title) {
        this.dialog = dialog;
        this.title = title;
    }

    @Override
    public void run() {
        dialog.setTitle(title);
    }
}
