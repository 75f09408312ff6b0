package hms;

import hms.model.forecast.ForecastAlternative;

import wcds.hfp.HfpHmsChangeListener;
import wcds.hfp.model.HfpAlternativeDataContainer;

/**
 * The link to a forecasting host that runs this program as a plug-in. The host hands in the
 * listener that receives the forecast alternatives' changes; while the host itself is pushing
 * its state into the program (synchronizing), or once the link is disposed, no change is sent
 * back.
 */
public class CwmsPlugin {

    /** The host's listener, or null when there is none. */
    private HfpHmsChangeListener changeListener;

    /** Whether the host is pushing its state into the program. */
    private volatile boolean synchronizing;

    /** Whether the link has been disposed. */
    private volatile boolean disposed;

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
