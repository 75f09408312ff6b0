package hms.gui.spillway;

import hms.ParameterValue;
import hms.model.basin.hydraulics.Weir;
import hms.model.basin.hydraulics.WeirObserver;

/**
 * Updates the GUI to the model change
 */
class WeirListener extends WeirObserver {

    /**
     * The editor being updated
     */
    final WeirEditor owner;

    /**
     * Constructs a new listener
     *
     * @param owner the editor being updated
     * @param weir the weir listened to
     */
    WeirListener(final WeirEditor owner, final Weir weir) {
        super(weir);
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAuxiliaryChanged(final boolean auxiliary) {
        // Every callback ignores the value passed in and has the editor re-read the weir, so the
        // field always shows the model's current state.
        this.owner.onMethodChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCrestChanged(final ParameterValue crest) {
        this.owner.updateCrest();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLengthChanged(final ParameterValue length) {
        this.owner.updateLength();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCoefChanged(final ParameterValue coef) {
        this.owner.updateCoef();
    }

}
