package hms.gui.basin;

/**
 * Enables the analysis panel's fields on the event dispatch thread when the project may be saved.
 */
class FieldEnableTask implements Runnable {

    /** The panel updated. */
    final UncertaintyAnalysisPanel owner;

    /** Whether saving was permitted when the update was asked for; the task reads it again. */
    final boolean enabled;

    /**
     * @param owner the panel updated
     * @param enabled whether saving was permitted when the update was asked for
     */
    FieldEnableTask(UncertaintyAnalysisPanel owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.suppressUpdates) {
            return;
        }
        // The permission is read again now, which is the one that holds when the fields change.
        owner.updateEnabledState(true);
    }
}
