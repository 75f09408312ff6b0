package hms.gui;

/**
 * Interface for callback to indicate whether a component is ready to run compute.
 */
public interface ReadyCheck {
    /**
     * Returns true when a compute may start. ComputePanel.compute skips the run when this returns
     * false.
     */
    public boolean isReady();
}
