package hms.gui.basin;

/**
 * Shows the forecast alternative's description in its panel on the event dispatch thread.
 */
class SetDescriptionTask implements Runnable {

    /** The panel updated. */
    final ForecastAltPanel owner;

    /** The description. */
    final String description;

    /**
     * @param owner the panel updated
     * @param description the description
     */
    SetDescriptionTask(ForecastAltPanel owner, String description) {
        this.owner = owner;
        this.description = description;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.descriptionField.setValue(description);
    }
}
