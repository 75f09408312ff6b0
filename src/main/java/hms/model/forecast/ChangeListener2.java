package hms.model.forecast;

/**
 * Receives entry changes from ZonalOptimization and ZonalGateListener. A single change may fire
 * both methods.
 */
interface ChangeListener2 {
    void onRemoved();

    void onUpdated();
}
