package hms;

import hms.model.Project;
import hms.model.forecast.ForecastAlternative;

import javax.swing.SwingUtilities;

import wcds.hfp.HfpHmsChangeListener;
import wcds.hfp.model.HfpAlternativeDataContainer;

/**
 * The link to a forecasting host that runs this program as a plug-in. The host hands in the
 * listener that receives the changes of the forecast alternative it opened the program's windows
 * for; while the host itself is pushing its state into the program (synchronizing), or once the
 * link is disposed, no change is sent back. The host also opens the program's basin, forecast and
 * project windows through it.
 */
public class CwmsPlugin {

    /** The host's listener, or null when there is none. */
    private HfpHmsChangeListener changeListener;

    /** Whether the host is pushing its state into the program. */
    private volatile boolean synchronizing;

    /** Whether the link has been disposed. */
    private volatile boolean disposed;

    /** Sends the edits of the alternative the host opened the windows for, or null. */
    private HfpAlternativeListener alternativeListener;

    /**
     * @param changeListener the host's listener for changed alternatives, may be null
     */
    public CwmsPlugin(HfpHmsChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * @return the host's listener for changed alternatives, or null
     */
    public HfpHmsChangeListener getHfpChangeListener() {
        return changeListener;
    }

    /**
     * @return whether the host is pushing its state into the program
     */
    public boolean isSynchronizing() {
        return synchronizing;
    }

    /**
     * @param synchronizing whether the host is pushing its state into the program
     */
    public void setSynchronizing(boolean synchronizing) {
        this.synchronizing = synchronizing;
    }

    /**
     * @return whether the link has been disposed
     */
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Ends the link: no change is sent to the host any more.
     */
    public void dispose() {
        disposed = true;
        changeListener = null;
        if (alternativeListener != null) {
            alternativeListener.detach();
            alternativeListener = null;
        }
    }

    /**
     * Sends the host the edits of an alternative from now on, in place of the one before.
     *
     * @param alternative the alternative the host opened the program's windows for
     */
    public void watchAlternative(ForecastAlternative alternative) {
        if (alternativeListener != null) {
            if (alternativeListener.getAlternative() == alternative) {
                return;
            }
            alternativeListener.detach();
        }
        alternativeListener = new HfpAlternativeListener(alternative, this);
    }

    /**
     * Opens the map of the project's selected basin model, on the event dispatch thread.
     *
     * @param project the open project
     */
    public void showBasinDialog(Project project) {
        SwingUtilities.invokeLater(new BasinDialogTask(this, project));
    }

    /**
     * Opens the forecast dialog of the project's selected alternative, on the event dispatch
     * thread; an alternative must be selected.
     *
     * @param project the open project
     */
    public void showForecastDialog(Project project) {
        SwingUtilities.invokeLater(new ForecastDialogTask(this, project));
    }

    /**
     * Opens the project chooser on the event dispatch thread, after the windows of the current
     * project have closed.
     *
     * @param project the open project
     */
    public void showProjectDialog(Project project) {
        SwingUtilities.invokeLater(new ClearProjectTask(this, project));
    }

    /**
     * Copies the alternative's settings that the host keeps into a container for the host.
     *
     * @param container   the container to fill
     * @param alternative the forecast alternative
     */
    public void fillContainer(HfpAlternativeDataContainer container, ForecastAlternative alternative) {
        container.setBasinModelName(alternative.getBasinModelName());
        container.setLossZoneConfigName(alternative.getLossBasinName());
        container.setTransformZoneConfigName(alternative.getTransformBasinName());
        container.setBaseflowZoneConfigName(alternative.getBaseflowBasinName());
        container.setComputationTimeStep(alternative.getTimeInterval());
    }
}
