/*
 * Forwards change notifications from a bridge model to the BridgeEditor that shows it. Each
 * callback calls the editor's matching update method, and that method reads the current value back
 * from the bridge the editor holds rather than using the argument passed in, so each changed
 * bridge field refreshes exactly one control.
 */
package hms.gui.spillway;

import hms.ParameterValue;
import hms.model.basin.hydraulics.AbutmentType;
import hms.model.basin.hydraulics.Bridge;
import hms.model.basin.hydraulics.BridgeObserver;

class BridgeListener extends BridgeObserver {

    final BridgeEditor owner;

    /**
     * The bridge goes to the observer base. The owner's controls must already exist before any
     * notification arrives, because every update method writes into them.
     */
    BridgeListener(final BridgeEditor owner, Bridge bridge) {
        super(bridge);
        this.owner = owner;
    }

    @Override
    public void onAuxiliaryChanged(final boolean auxiliary) {
        this.owner.updateDirection();
    }


    @Override
    public void onAbutCountChanged(ParameterValue abutCount) {
        this.owner.updateAbutCount();
    }

    @Override
    public void onAbutTypeChanged(AbutmentType abutType) {
        this.owner.updateAbutType();
    }

    @Override
    public void onDepthChanged(ParameterValue depth) {
        this.owner.updateDepth();
    }

    @Override
    public void onLossChanged(ParameterValue loss) {
        this.owner.updateLoss();
    }

    @Override
    public void onElevChanged(ParameterValue elev) {
        this.owner.updateElev();
    }

    @Override
    public void onLengthChanged(ParameterValue length) {
        this.owner.updateLength();
    }

    @Override
    public void onAbutElevChanged(ParameterValue abutElev) {
        this.owner.updateAbutElev();
    }

    @Override
    public void onAbutWidthChanged(ParameterValue abutWidth) {
        this.owner.updateAbutWidth();
    }

    @Override
    public void onDesignChanged(ParameterValue design) {
        this.owner.updateDesign();
    }

}
