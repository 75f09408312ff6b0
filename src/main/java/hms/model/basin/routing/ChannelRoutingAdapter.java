package hms.model.basin.routing;

import hms.ParameterValue;

/**
 * Listens to a channel routing method. Besides the general change, it is told of a new initial
 * condition, a new shape, and a new value of each channel parameter; every callback does nothing
 * here. {@link ChannelRouting#notifyChanged(RoutingParameter)} names which callback a parameter
 * goes to.
 */
public class ChannelRoutingAdapter extends RoutingComponentAdapter {

    /**
     * @param model the channel routing method to listen to
     */
    public ChannelRoutingAdapter(ChannelRouting model) {
        super(model);
    }

    /** @param type the new initial condition */
    public void onMethodChanged(InitialConditionType type) {
    }

    /** @param shape the new cross-section shape */
    public void onShapeChanged(ChannelShape shape) {
    }

    /** @param value the new channel length */
    public void onStartChanged(ParameterValue value) {
    }

    /** @param value the new channel slope */
    public void onStopChanged(ParameterValue value) {
    }

    /** @param value the new Manning's n */
    public void onPauseChanged(ParameterValue value) {
    }

    /** @param value the new bottom width or diameter */
    public void onResumeChanged(ParameterValue value) {
    }

    /** @param value the new side slope */
    public void onReset(ParameterValue value) {
    }

    /** @param value the new initial outflow */
    public void onRestart(ParameterValue value) {
    }

    /** @param value the new index flow */
    public void onEnable(ParameterValue value) {
    }

    /** @param value the new index celerity */
    public void onDisable(ParameterValue value) {
    }

    /** @param value the new invert elevation */
    public void onClose(ParameterValue value) {
    }

    /** @param value the new subreach count */
    public void onOpen(ParameterValue value) {
    }

    /** @param value the value of a parameter that has no callback of its own */
    public void onSave(ParameterValue value) {
    }
}
