package app.model.basin.loss;

import hms.ParameterValue;

/**
 * Exponential loss parameter listener.
 *
 */
public class ExponentialLossListener extends LossRateMethodListener {

    /**
     * Each callback does nothing by default, so subclasses override only the ones they need.
     * ExponentialLoss.notifyParameterChanged passes one copied value to all listeners.
     */
    public ExponentialLossListener(ExponentialLoss parent) {
        super(parent);

    }

    /**
     * Notifies listener that the initial loss parameter has changed.
     *
     * @param parameter new parameter value
     */
    public void onInitialLoss(ParameterValue parameter) {
    }

    /**
     * Notifies listener that loss coefficient ratio parameter has changed.
     *
     * @param parameter new parameter value
     */
    public void onLossCoeffRatio(ParameterValue parameter) {
    }

    /**
     * Notifies listener that precipitation exponent parameter has changed.
     *
     * @param parameter new parameter value
     */
    public void onPrecipExponent(ParameterValue parameter) {
    }

    /**
     * Notifies listener that start loss coefficient parameter has changed.
     *
     * @param parameter new parameter value
     */
    public void onStartLossCoeff(ParameterValue parameter) {
    }

    /**
     * Notifies listener that the percent impervious parameter has changed.
     *
     * @param parameter new parameter value
     */
    public void onPercentImpervious(ParameterValue parameter) {
    }

    /**
     * Tells this listener the current value of every parameter of the method, as if each had just
     * changed; an editor calls it to show the method's values again.
     */
    public void refresh() {
        ExponentialLoss model = (ExponentialLoss) element;
        onInitialLoss(model.copyInitialLoss());
        onLossCoeffRatio(model.copyLossCoeffRatio());
        onPrecipExponent(model.copyPrecipExponent());
        onStartLossCoeff(model.copyStartLossCoeff());
        onPercentImpervious(model.getPercentImpervious());
    }

}
