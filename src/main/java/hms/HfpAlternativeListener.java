/*
 * Forwards edits of a forecast alternative to the HFP change listener that the plugin holds. Each
 * overridden callback builds a new HfpAlternativeDataContainer, has the plugin fill it from the
 * alternative, overwrites the one field that callback reports, and passes it to sendContainer.
 * Every callback is skipped while the plugin is synchronizing or disposed. A RemoteException from
 * the send is logged as a warning, not thrown. detach sets the plugin reference to null, so the
 * listener must get no callbacks after it.
 */
package hms;

import java.rmi.RemoteException;
import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

import wcds.hfp.HfpHmsChangeListener;
import wcds.hfp.model.HfpAlternativeDataContainer;
import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.NoOpListener;

class HfpAlternativeListener extends NoOpListener {
    private static final Logger LOGGER = Logger.getLogger(HfpAlternativeListener.class.getName());
    /**
     * Supplies the synchronizing and disposed flags, fillContainer and the change listener; set to
     * null by detach.
     */
    private CwmsPlugin plugin;

    public HfpAlternativeListener(ForecastAlternative alternative, CwmsPlugin plugin) {
        super(alternative);
        this.plugin = plugin;
    }

    /**
     * Read from the plugin on each call instead of being cached, so the send uses whatever
     * listener the plugin holds at that moment.
     */
    private HfpHmsChangeListener getChangeListener() {
        return this.plugin.getHfpChangeListener();
    }

    @Override
    public void detach() {
        super.detach();
        this.plugin = null;
    }

    @Override
    public void setTitle(String title) {
        // The guard stops updates from being sent while the plugin is synchronizing or after it
        // has been disposed.
        if (!this.plugin.isSynchronizing() && !this.plugin.isDisposed()) {
            try {
                HfpAlternativeDataContainer container = new HfpAlternativeDataContainer();
                ForecastAlternative alternative = (ForecastAlternative) getProject();
                // The container is filled from the alternative before the changed field is set, so
                // the sent container carries the new value, whatever fillContainer put in that
                // field.
                this.plugin.fillContainer(container, alternative);
                // The new title is sent as the basin model name.
                container.setBasinModelName(title);
                // A RemoteException drops this update. It is logged and not retried.
                sendContainer(container);
            } catch (RemoteException rex) {
                LOGGER.log(Level.WARNING, "Failed to send alternative update", rex);
            }
        }
    }

    @Override
    public void setSource(String name) {
        if (!this.plugin.isSynchronizing() && !this.plugin.isDisposed()) {
            try {
                HfpAlternativeDataContainer container = new HfpAlternativeDataContainer();
                ForecastAlternative alternative = (ForecastAlternative) getProject();
                this.plugin.fillContainer(container, alternative);
                // A source name is sent as the loss zone config name.
                container.setLossZoneConfigName(name);
                sendContainer(container);
            } catch (RemoteException rex) {
                LOGGER.log(Level.WARNING, "Failed to send alternative update", rex);
            }
        }
    }

    @Override
    public void setTarget(String name) {
        if (!this.plugin.isSynchronizing() && !this.plugin.isDisposed()) {
            try {
                HfpAlternativeDataContainer container = new HfpAlternativeDataContainer();
                ForecastAlternative alternative = (ForecastAlternative) getProject();
                this.plugin.fillContainer(container, alternative);
                // A target name is sent as the transform zone config name.
                container.setTransformZoneConfigName(name);
                sendContainer(container);
            } catch (RemoteException rex) {
                LOGGER.log(Level.WARNING, "Failed to send alternative update", rex);
            }
        }
    }

    @Override
    public void setStatus(String name) {
        if (!this.plugin.isSynchronizing() && !this.plugin.isDisposed()) {
            try {
                HfpAlternativeDataContainer container = new HfpAlternativeDataContainer();
                ForecastAlternative alternative = (ForecastAlternative) getProject();
                this.plugin.fillContainer(container, alternative);
                // A status name is sent as the baseflow zone config name.
                container.setBaseflowZoneConfigName(name);
                sendContainer(container);
            } catch (RemoteException rex) {
                LOGGER.log(Level.WARNING, "Failed to send alternative update", rex);
            }
        }
    }

    @Override
    public void setCount(int value) {
        if (!this.plugin.isSynchronizing() && !this.plugin.isDisposed()) {
            try {
                HfpAlternativeDataContainer container = new HfpAlternativeDataContainer();
                ForecastAlternative alternative = (ForecastAlternative) getProject();
                this.plugin.fillContainer(container, alternative);
                // The count is sent as the computation time step.
                container.setComputationTimeStep(value);
                sendContainer(container);
            } catch (RemoteException rex) {
                LOGGER.log(Level.WARNING, "Failed to send alternative update", rex);
            }
        }
    }

    @Override
    public void onModified(ZonedDateTime time) {
        if (!this.plugin.isSynchronizing() && !this.plugin.isDisposed()) {
            try {
                HfpAlternativeDataContainer container = new HfpAlternativeDataContainer();
                ForecastAlternative alternative = (ForecastAlternative) getProject();
                this.plugin.fillContainer(container, alternative);
                // Only the fields filled by the plugin are sent; the modification time is not put
                // in the container.
                sendContainer(container);
            } catch (RemoteException rex) {
                LOGGER.log(Level.WARNING, "Failed to send alternative update", rex);
            }
        }
    }

    private void sendContainer(HfpAlternativeDataContainer container)
            throws RemoteException {
        // When the plugin has no change listener, the update is dropped without an error.
        if (getChangeListener() != null) {
            getChangeListener().updateHfpAlternative(container);
        }
    }
}
