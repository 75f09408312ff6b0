package hms.model.project;

/**
 * A hook that a compute run tells when its compute starts and how it ended. AbstractComputeRun
 * calls the hooks on the compute thread, over a copy of its hook list.
 */
public interface ComputeHook {

    /**
     * Called before the first step of the compute.
     */
    void onStart();

    /**
     * Called once the compute has ended.
     *
     * @param success true when the compute finished without error
     */
    void onFlag(boolean success);
}
