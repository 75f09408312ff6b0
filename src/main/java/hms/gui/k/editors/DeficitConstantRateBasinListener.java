/*
 * Forwards changes in a deficit and constant loss model to DeficitConstantRateEntity's setters,
 * converting each value with toString, so the entity's text fields and change events follow the
 * model. The percolation rate goes to the entity's constant rate property. The entity detaches
 * this listener in refresh.
 */
package hms.gui.k.editors;

import hms.ParameterValue;
import app.model.basin.loss.DeficitConstantMethod;
import app.model.basin.loss.DeficitConstantListener;

class DeficitConstantRateBasinListener extends DeficitConstantListener {
    final DeficitConstantRateEntity owner;

    DeficitConstantRateBasinListener(DeficitConstantRateEntity owner,DeficitConstantMethod lossModel) {
        super( lossModel );
        this.owner = owner;
    }

    @Override
    public void onInitialDeficitChanged( ParameterValue value ) {
        owner.setInitialDeficit( value.toString() );
    }

    @Override
    public void onMaximumDeficitChanged( ParameterValue value ) {
        owner.setMaximumDeficit( value.toString() );
    }

    @Override
    public void onPercolationRateChanged( ParameterValue value ) {
        owner.setConstantRate( value.toString() );
    }

    @Override
    public void onPercentImperviousChanged( ParameterValue value ) {
        owner.setPercentImpervious( value.toString() );
    }
}
