package hms.model.basin;

import hms.model.basin.identifier.ElementIdentifier;

import java.time.ZonedDateTime;

/**
 * Listens to a basin model. It registers with the model on construction and leaves it on detach;
 * every callback does nothing, so a subclass overrides only the ones it uses.
 */
public class BasinModelAdapter {

    /**
     * The model listened to; null once detached.
     */
    protected BasinModel model;

    /**
     * Registers with a model.
     *
     * @param model the model to listen to; null listens to nothing
     */
    public BasinModelAdapter(BasinModel model) {
        this.model = model;
        if (model != null) {
            model.addAdapter(this);
        }
    }

    /**
     * @return the model listened to, or null once detached
     */
    public BasinModel getModel() {
        return model;
    }

    /**
     * Leaves the model; a second call does nothing.
     */
    public void detach() {
        if (model != null) {
            model.removeAdapter(this);
            model = null;
        }
    }

    /**
     * Leaves the model.
     */
    public void release() {
        detach();
    }

    /**
     * Leaves the model.
     */
    public void dispose() {
        detach();
    }

    /**
     * Leaves the model.
     */
    public void disconnect() {
        detach();
    }

    /**
     * Called when the elements of the model changed; does nothing here.
     */
    public void elementsChanged() {
    }

    /**
     * Called on baseflow method changed; does nothing here.
     */
    public void baseflowMethodChanged(BasinElement evt) {
    }

    /**
     * Called on basin added; does nothing here.
     */
    public void basinAdded(ElementIdentifier basin) {
    }

    /**
     * Called on basin created; does nothing here.
     */
    public void basinCreated(String name) {
    }

    /**
     * Called on basin deleting; does nothing here.
     */
    public void basinDeleting(String name) {
    }

    /**
     * Called on basin loaded; does nothing here.
     */
    public void basinLoaded(boolean userInit) {
    }

    /**
     * Called on basin loading; does nothing here.
     */
    public void basinLoading(boolean userInit) {
    }

    /**
     * Called on basin removed; does nothing here.
     */
    public void basinRemoved(ElementIdentifier basin) {
    }

    /**
     * Called on basin renamed; does nothing here.
     */
    public void basinRenamed(String newName) {
    }

    /**
     * Called on basin renamed; does nothing here.
     */
    public void basinRenamed(String oldName, String currentBasinName) {
    }

    /**
     * Called on bypass changed; does nothing here.
     */
    public void bypassChanged(BasinElement element) {
    }

    /**
     * Called on canopy method changed; does nothing here.
     */
    public void canopyMethodChanged(BasinElement evt) {
    }

    /**
     * Called when a reach's channel loss method changed kind; does nothing here.
     */
    public void channelLossMethodChanged(BasinElement element) {
    }

    /**
     * Called on clear; does nothing here.
     */
    public void clear() {
    }

    /**
     * Called on element added; does nothing here.
     */
    public void elementAdded(BasinElement element) {
    }

    /**
     * Called on element connected; does nothing here.
     */
    public void elementConnected(BasinElement element) {
    }

    /**
     * Called on element deleted; does nothing here.
     */
    public void elementDeleted(BasinElement element) {
    }

    /**
     * Called on element disconnected; does nothing here.
     */
    public void elementDisconnected(BasinElement element) {
    }

    /**
     * Called on element removed; does nothing here.
     */
    public void elementRemoved(BasinElement oldElement) {
    }

    /**
     * Called on element renamed; does nothing here.
     */
    public void elementRenamed(BasinElement element) {
    }

    /**
     * Called on element renamed; does nothing here.
     */
    public void elementRenamed(String oldName, String newName) {
    }

    /**
     * Called on erosion method changed; does nothing here.
     */
    public void erosionMethodChanged(BasinElement evt) {
    }

    /**
     * Called on graph changed; does nothing here.
     */
    public void graphChanged(BasinElement element) {
    }

    /**
     * Called on grid drop finished; does nothing here.
     */
    public void gridDropFinished(boolean userInit) {
    }

    /**
     * Called on grid dropped; does nothing here.
     */
    public void gridDropped(boolean userInit) {
    }

    /**
     * Called on impervious area changed; does nothing here.
     */
    public void imperviousAreaChanged(BasinElement element) {
    }

    /**
     * Called on initial conditions changed; does nothing here.
     */
    public void initialConditionsChanged(BasinElement element) {
    }

    /**
     * Called on loss enabled changed; does nothing here.
     */
    public void lossEnabledChanged(BasinElement element) {
    }

    /**
     * Called on loss grid assignment changed; does nothing here.
     */
    public void lossGridAssignmentChanged(BasinElement element) {
    }

    /**
     * Called on loss grid changed; does nothing here.
     */
    public void lossGridChanged(BasinElement element) {
    }

    /**
     * Called on loss method changed; does nothing here.
     */
    public void lossMethodChanged(BasinElement element) {
    }

    /**
     * Called on loss updated; does nothing here.
     */
    public void lossUpdated(BasinElement element) {
    }

    /**
     * Called on name changed; does nothing here.
     */
    public void nameChanged(String name) {
    }

    /**
     * Called on notify changed; does nothing here.
     */
    public void notifyChanged(int event) {
    }

    /**
     * Called on on added; does nothing here.
     */
    public void onAdded(BasinElement element) {
    }

    /**
     * Called on on basin added; does nothing here.
     */
    public void onBasinAdded(BasinElement element) {
    }

    /**
     * Called on on basin changed; does nothing here.
     */
    public void onBasinChanged(BasinElement element) {
    }

    /**
     * Called on on basin name changed; does nothing here.
     */
    public void onBasinNameChanged(String newName) {
    }

    /**
     * Called on on changed selection; does nothing here.
     */
    public void onChangedSelection(BasinElement element) {
    }

    /**
     * Called on on cleared; does nothing here.
     */
    public void onCleared(BasinElement element) {
    }

    /**
     * Called on on closed; does nothing here.
     */
    public void onClosed(BasinElement element) {
    }

    /**
     * Called on on component modified changed; does nothing here.
     */
    public void onComponentModifiedChanged(ZonedDateTime newDate) {
    }

    /**
     * Called on on deleted; does nothing here.
     */
    public void onDeleted(BasinElement element) {
    }

    /**
     * Called on on dependent modified changed; does nothing here.
     */
    public void onDependentModifiedChanged(ZonedDateTime newDate) {
    }

    /**
     * Called on on element added; does nothing here.
     */
    public void onElementAdded(BasinElement child) {
    }

    /**
     * Called on on element removed; does nothing here.
     */
    public void onElementRemoved(BasinElement child) {
    }

    /**
     * Called on on last modified changed; does nothing here.
     */
    public void onLastModifiedChanged(ZonedDateTime newDate) {
    }

    /**
     * Called on on loaded; does nothing here.
     */
    public void onLoaded(BasinElement element) {
    }

    /**
     * Called on on name changed; does nothing here.
     */
    public void onNameChanged(String name) {
    }

    /**
     * Called on on opened; does nothing here.
     */
    public void onOpened(BasinElement element) {
    }

    /**
     * Called on on paused; does nothing here.
     */
    public void onPaused(BasinElement element) {
    }

    /**
     * Called on on refreshed; does nothing here.
     */
    public void onRefreshed(BasinElement element) {
    }

    /**
     * Called on on renamed; does nothing here.
     */
    public void onRenamed(BasinElement element) {
    }

    /**
     * Called on on reset; does nothing here.
     */
    public void onReset(BasinElement element) {
    }

    /**
     * Called on on resized; does nothing here.
     */
    public void onResized(int size) {
    }

    /**
     * Called on on resumed; does nothing here.
     */
    public void onResumed(BasinElement element) {
    }

    /**
     * Called on on saved; does nothing here.
     */
    public void onSaved(BasinElement element) {
    }

    /**
     * Called on on started; does nothing here.
     */
    public void onStarted(BasinElement element) {
    }

    /**
     * Called on on stopped; does nothing here.
     */
    public void onStopped(BasinElement element) {
    }

    /**
     * Called on on title changed; does nothing here.
     */
    public void onTitleChanged(String name) {
    }

    /**
     * Called on on updated; does nothing here.
     */
    public void onUpdated(BasinElement element) {
    }

    /**
     * Called when a zone configuration was added; tells {@link #basinAdded(ElementIdentifier)}, the name the
     * trial parameter editor hears it under.
     */
    public void onZoneConfigAdded(ElementIdentifier zoneConfig) {
        basinAdded(zoneConfig);
    }

    /**
     * Called when a zone configuration was removed; tells {@link #basinRemoved(ElementIdentifier)}.
     */
    public void onZoneConfigRemoved(ElementIdentifier zoneConfig) {
        basinRemoved(zoneConfig);
    }

    /**
     * Called on parameters changed; does nothing here.
     */
    public void parametersChanged(BasinElement element) {
    }

    /**
     * Called on precip assignment changed; does nothing here.
     */
    public void precipAssignmentChanged(BasinElement element) {
    }

    /**
     * Called on remove forwarding; does nothing here.
     */
    public void removeForwarding() {
    }

    /**
     * Called on sediment option changed; does nothing here.
     */
    public void sedimentOptionChanged(boolean sedimentOption) {
    }

    /**
     * Called on set description; does nothing here.
     */
    public void setDescription(String newDescription) {
    }

    /**
     * Called on set name; does nothing here.
     */
    public void setName(String newName) {
    }

    /**
     * Called on shading assignment changed; does nothing here.
     */
    public void shadingAssignmentChanged(BasinElement element) {
    }

    /**
     * Called on shed accounting changed; does nothing here.
     */
    public void shedAccountingChanged(boolean track) {
    }

    /**
     * Called on snowmelt assignment changed; does nothing here.
     */
    public void snowmeltAssignmentChanged(BasinElement element) {
    }

    /**
     * Called on surface method changed; does nothing here.
     */
    public void surfaceMethodChanged(BasinElement evt) {
    }

    /**
     * Called on transform changed; does nothing here.
     */
    public void transformChanged(BasinElement element) {
    }

    /**
     * Called on transform method changed; does nothing here.
     */
    public void transformMethodChanged(BasinElement element) {
    }

    /**
     * Called on unit system changed; does nothing here.
     */
    public void unitSystemChanged(int unit) {
    }

    /**
     * Called on update finished; does nothing here.
     */
    public void updateFinished() {
    }

    /**
     * Called on update started; does nothing here.
     */
    public void updateStarted() {
    }

}
