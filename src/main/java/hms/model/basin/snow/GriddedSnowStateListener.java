package hms.model.basin.snow;

import hms.ParameterValue;

/**
 * Hears of changes to the initial state settings of a gridded temperature index snow. It registers
 * with the snow on construction; each callback does nothing here.
 */
public class GriddedSnowStateListener {

    private GriddedTemperatureIndexSnow owner;

    /**
     * @param owner the snow to listen to
     */
    public GriddedSnowStateListener(GriddedTemperatureIndexSnow owner) {
        this.owner = owner;
        owner.addSpec(this);
    }

    /**
     * Stops listening; later calls do nothing.
     */
    public void release() {
        if (owner != null) {
            owner.removeSpec(this);
            owner = null;
        }
    }

    /** @param type how the initial snow water equivalent is given now */
    public void onSweTypeChanged(InitialStateType type) { }

    /** @param value the new initial snow water equivalent of every cell */
    public void onSweConstantChanged(ParameterValue value) { }

    /** @param gridIdentifier the new grid of the initial snow water equivalent */
    public void onSweGridChanged(String gridIdentifier) { }

    /** @param type how the initial cold content is given now */
    public void onCcTypeChanged(InitialStateType type) { }

    /** @param value the new initial cold content of every cell */
    public void onCcConstantChanged(ParameterValue value) { }

    /** @param gridIdentifier the new grid of the initial cold content */
    public void onCcGridChanged(String gridIdentifier) { }

    /** @param type how the initial liquid water is given now */
    public void onLwTypeChanged(InitialStateType type) { }

    /** @param value the new initial liquid water of every cell */
    public void onLwConstantChanged(ParameterValue value) { }

    /** @param gridIdentifier the new grid of the initial liquid water */
    public void onLwGridChanged(String gridIdentifier) { }

    /** @param type how the initial cold content antecedent temperature index is given now */
    public void onCcAtiTypeChanged(InitialStateType type) { }

    /** @param value the new initial cold content antecedent temperature index of every cell */
    public void onCcAtiConstantChanged(ParameterValue value) { }

    /** @param gridIdentifier the new grid of the initial cold content antecedent temperature index */
    public void onCcAtiGridChanged(String gridIdentifier) { }

    /** @param type how the initial melt antecedent temperature index is given now */
    public void onMeltAtiTypeChanged(InitialStateType type) { }

    /** @param value the new initial melt antecedent temperature index of every cell */
    public void onMeltAtiConstantChanged(ParameterValue value) { }

    /** @param gridIdentifier the new grid of the initial melt antecedent temperature index */
    public void onMeltGridChanged(String gridIdentifier) { }
}
