package hms.gui.energybudget;

import hms.model.basin.snow.GriddedHybridSnowObserver;
import hms.model.basin.snow.GriddedHybridSnow;

/**
 * Manages state change events for the grids used in the hybrid model.
 */
class HybridInitListener extends GriddedHybridSnowObserver {

	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------
    
	// The UI with controls to update when a model event occurs.
    final GridHybridInit panel;

    // End fields
    
    
    //--------------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------------
    
    /**
	 * Constructs a new <code>HybridInitListener</code>.
	 *
	 * @param  panel  the UI with controls to update
	 * @param  model  the model to listen for changes in
	 */
	HybridInitListener(GridHybridInit panel, GriddedHybridSnow model) {
        // panel is only used to call its package-private load methods.
        super(model);
        this.panel = panel;
    }
	
    // Event handlers

	@Override
	public void onInitialValuesChanged(boolean useDefaults) {
		// Each handler ignores its argument and re-reads the model through the panel. The UI
		// therefore shows the model's current value, not the event payload.
		panel.populateGrids();
	}

	@Override
	public void onSnowWaterChanged(String identifier) {
		panel.loadSnowWater();
	}

	@Override
	public void onLiquidChanged(String identifier) {
		panel.loadLiquid();
	}

	@Override
	public void onAlbedoChanged(String identifier) {
		panel.loadAlbedo();
	}
	
	@Override
	public void onTempChanged(String identifier) {
		panel.loadTemp();
	}
	
	@Override
	public void onHeatDeficitChanged(String identifier) {
		panel.loadHeatDeficit();
	}
    
}
