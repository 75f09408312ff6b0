package hms.gui.basin;

/**
 * Shows the forecast alternative's output file in its panel on the event dispatch thread.
 */
class SetOutputFileTask implements Runnable {

    /** The panel updated. */
    final ForecastAltPanel owner;

    /** The output file's name. */
    final String outputFile;

    /**
     * @param owner the panel updated
     * @param outputFile the output file's name
     */
    SetOutputFileTask(ForecastAltPanel owner, String outputFile) {
        this.owner = owner;
        this.outputFile = outputFile;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.outputFileField.setValue(outputFile);
    }
}
