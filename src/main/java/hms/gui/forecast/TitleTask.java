package hms.gui.forecast;

/**
 * A Task which does the real work for the ForecastAlternativeDialog. Sets the title
 * that was built off the event thread.
 */
class TitleTask implements Runnable {

    final ForecastAlternativeDialog dialog;
    final String title;

    TitleTask(ForecastAlternativeDialog dialog, String title) {
        this.dialog = dialog;
        this.title = title;
    }

    @Override
    public void run() {
        dialog.setTitle(title);
    }
}
