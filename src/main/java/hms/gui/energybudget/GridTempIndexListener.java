/*
 * Relays change events from a GriddedTemperatureIndexSnow model to the GridTempIndexInit panel
 * that edits it. No handler uses the value passed with its event; each calls the panel's matching
 * update method, which rereads the current value from the model and sets it on one control. The
 * fifteen handlers cover type, constant and grid for each of SWE, cold content, liquid water,
 * antecedent cold content and antecedent melt. The panel creates this listener in its constructor
 * and releases it in dispose.
 */
package hms.gui.energybudget;

import hms.ParameterValue;
import hms.model.basin.snow.InitialStateType;
import hms.model.basin.snow.GriddedSnowStateListener;
import hms.model.basin.snow.GriddedTemperatureIndexSnow;

/**
 * Listens for changes in a {@link GriddedTemperatureIndexSnow} and updates the
 * parent panel as needed.
 */
class GridTempIndexListener extends GriddedSnowStateListener {

    // The parent panel to update.
    final GridTempIndexInit panel;

    /**
	 * Constructs a new <code>GridTempIndexListener</code>.
	 *
	 * @param  panel  the parent panel to update
	 * @param  owner  the model to listen to
	 */
	GridTempIndexListener(GridTempIndexInit panel, GriddedTemperatureIndexSnow owner) {
        super(owner);
        this.panel = panel;
    }

    
    // Events Handled
    
    @Override
    public void onSweTypeChanged(InitialStateType type) {
        // Only the type combo's selection changes here; whether the grid or constant row is shown
        // is decided later, when the panel lays out its components.
        panel.updateSweType();
    }
    
    @Override
    public void onCcTypeChanged(InitialStateType type) {
        panel.updateCcType();
    }
    
    @Override
    public void onLwTypeChanged(InitialStateType type) {
        panel.updateLwType();
    }
    
    @Override
    public void onCcAtiTypeChanged(InitialStateType type) {
        panel.updateCcAtiType();
    }
    
    @Override
    public void onMeltAtiTypeChanged(InitialStateType type) {
        panel.updateMeltAtiType();
    }
    
    @Override
    public void onSweConstantChanged(ParameterValue v) {
    	// If the model's constant is null, the panel shows an empty value and empty units rather
    	// than failing.
    	panel.updateSweConstant();
    }
    
    @Override
    public void onCcConstantChanged(ParameterValue v) {
    	panel.updateCcConstant();
    }
    
    @Override
    public void onLwConstantChanged(ParameterValue v) {
    	panel.updateLwConstant();
    }
    
    @Override
    public void onCcAtiConstantChanged(ParameterValue v) {
    	panel.updateCcAtiConstant();
    }
    
    @Override
    public void onMeltAtiConstantChanged(ParameterValue v) {
    	panel.updateMeltAtiConstant();
    }
    
    @Override
    public void onSweGridChanged(String gridIdentifier) {
        // An empty identifier from the model is passed straight to the grid combo's setSelection.
        panel.updateSweGrid();
    }
    
    @Override
    public void onCcGridChanged(String gridIdentifier) {
        panel.updateCcGrid();
    }
    
    @Override
    public void onLwGridChanged(String gridIdentifier) {
        panel.updateLwGrid();
    }
    
    @Override
    public void onCcAtiGridChanged(String gridIdentifier) {
        panel.updateCcAtiGrid();
    }
    
    @Override
    public void onMeltGridChanged(String gridIdentifier) {
        panel.updateMeltGrid();
    }
    
}
