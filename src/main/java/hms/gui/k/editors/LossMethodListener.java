/*
 * Relays the five exponential loss callbacks to the matching LossMethodEntry setters, converting
 * each ParameterValue with toString. Because those setters fire property changes, a change made in
 * the model reaches the table through this relay. The entry's modified checks then compare equal
 * strings and stop highlighting the cell.
 */
package hms.gui.k.editors;

import hms.ParameterValue;
import app.model.basin.loss.ExponentialLoss;
import app.model.basin.loss.ExponentialLossListener;

class LossMethodListener extends ExponentialLossListener {
    final LossMethodEntry entry;

    LossMethodListener(final LossMethodEntry entry, final ExponentialLoss model) {
        super(model);
        this.entry = entry;
    }

    @Override
    public void onInitialLoss(final ParameterValue initialLossValue) {
        this.entry.setInitialLoss(initialLossValue.toString());
    }

    @Override
    public void onLossCoeffRatio(final ParameterValue lossCoeffRatioValue) {
        this.entry.setLossCoefficientRatio(lossCoeffRatioValue.toString());
    }

    @Override
    public void onPrecipExponent(final ParameterValue precipExponentValue) {
        this.entry.setPrecipExponent(precipExponentValue.toString());
    }

    @Override
    public void onStartLossCoeff(final ParameterValue startLossCoeffValue) {
        this.entry.setStartLossCoefficient(startLossCoeffValue.toString());
    }

    @Override
    public void onPercentImpervious(final ParameterValue percentImperviousValue) {
        this.entry.setPercentImpervious(percentImperviousValue.toString());
    }
}
