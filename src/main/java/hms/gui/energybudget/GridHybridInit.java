package hms.gui.energybudget;

import hms.Messages;
import hms.gui.button.ChooserButton;
import hms.gui.combo.GridCombo;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.snow.SnowElementObserver;
import hms.model.basin.snow.GriddedHybridSnowObserver;
import hms.model.basin.snow.GriddedHybridSnow;
import hms.model.data.TextSize;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Controls for the initial grids used in the hybrid model.
 */
public class GridHybridInit extends EnergyInitPanel {

	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------
	
	// Model event listener.
	private final GriddedHybridSnowObserver listener = createListener();
	
	// Use initial values or default UI.
	private FormLabel initialValuesLabel;
	/**
	 * Holds exactly DEFAULTS_LABEL and GRIDS_LABEL. Its selection decides both which rows are
	 * shown and what save writes.
	 */
	private SelectableComboBox<String> initialValuesChooser;
	
	// Initial SWE UI.
	private FormLabel snowWaterLabel;
	private GridCombo snowWaterGrid;
	private ChooserButton snowWaterChooser;
	
	// Liquid UI.
	private FormLabel liquidLabel;
	private GridCombo liquidGrid;
	private ChooserButton liquidChooser;
	
	// Albedo.
	private FormLabel albedoLabel;
	private GridCombo albedoGrid;
	private ChooserButton albedoChooser;
	
	// Temp.
	private FormLabel tempLabel;
	private GridCombo tempGrid;
	private ChooserButton tempChooser;
	
	// Heat deficit.
	private FormLabel heatDeficitLabel;
	private GridCombo heatDeficitGrid;
	private ChooserButton heatDeficitChooser;

	// Choices for whether defaults or user-picked grids are used.
	public static final String GRIDS_LABEL    = Messages.getString("GridHybrid_InitialValues_Grids");
	/**
	 * isDefaultSelected compares with equals, so the chooser items must be these same strings.
	 */
	public static final String DEFAULTS_LABEL = Messages.getString("GridHybrid_InitialValues_Defaults");
	
	// End fields
	
	
	//--------------------------------------------------------------------------
	// Construction
	//--------------------------------------------------------------------------
	
	/**
	 * Constructs a new <code>GridHybridInit</code>.
	 *
	 * @param  model  the model to edit
	 */
	public GridHybridInit(GriddedHybridSnow model) {
        super(model);
        initComponents();
    }
    
    // Event Handling
 
    /**
     * Creates a model listener that updates this UI on state changes.
     *
     * @return  the new listener
     */
    private GriddedHybridSnowObserver createListener() {
        // Runs from the field initializer, after the superclass constructor has set model, so the
        // listener is bound to the same model this panel edits. It exists before initComponents
        // runs.
        return new HybridInitListener(this, model);
    }
    
    /**
     * The listener is released first so model events can no longer call the load methods on combos
     * that are being released. The superclass is released last. Each field is null-checked in case
     * construction stopped partway.
     */
    @Override
    public void release() {
    	
    	// Stop listening to model changes.
        Optional.ofNullable(listener)
        		.ifPresent(SnowElementObserver::release);
        
        // Release the grid combos.
        Optional.ofNullable(snowWaterGrid)
        		.ifPresent(GridCombo::release);
        Optional.ofNullable(liquidGrid)
        		.ifPresent(GridCombo::release);
        Optional.ofNullable(albedoGrid)
        		.ifPresent(GridCombo::release);
        Optional.ofNullable(tempGrid)
        		.ifPresent(GridCombo::release);
        Optional.ofNullable(heatDeficitGrid)
        		.ifPresent(GridCombo::release);
        
        super.release();
    }
    
	
	// UI Creation
	
	/**
	 * Creates and initializes this UI's components.
	 */
	private void initComponents() {
		initInitialValuesUi();
        initSnowWaterUi();
        initLiquidUi();
        initAlbedoUi();
        initTempUi();
        initHeatDeficitUi();
	}

	/**
	 * Creates and initializes the UI for the initial values chooser.
	 */
	private void initInitialValuesUi() {
		
		// Label.
        initialValuesLabel = new FormLabel(
        								Messages.getString("GridHybrid_InitialValues_L"));
        initialValuesLabel.setToolTipText(
        								Messages.getString("GridHybrid_InitialValues_TT"));
        
        // Combo box.
        initialValuesChooser = new SelectableComboBox<>(TextSize.CHOICE.get());
        // The chooser is filled and selected before the action listener is attached. Setting the
        // first selection therefore does not call updateLayout while the grid controls below are
        // still null.
        populateGrids();
        
        // Switching between defaults and grids changes which rows getFormComponents returns, so
        // the layout is rebuilt.
        initialValuesChooser.addActionListener(e -> updateLayout());
    }

	/**
	 * Creates and initializes the UI that displays the initial SWE grid.
	 */
    private void initSnowWaterUi() {
        snowWaterLabel = new FormLabel(Messages.getString("GridHybrid_InitSwe_L"), true);
        snowWaterLabel.setToolTipText(Messages.getString("GridHybrid_InitSwe_TT"));

        snowWaterGrid = new GridCombo(
        					DataType.SNOW_WATER_EQUIVALENT);
        loadSnowWater();

        snowWaterChooser = new ChooserButton(
        						snowWaterGrid);
        snowWaterChooser.setToolTipText(
        					Messages.getString("GridHybrid_InitSweChooser_TT"));
    }

    /**
     * Creates and initializes the UI that displays the initial liquid grid. 
     */
    private void initLiquidUi() {
    	liquidLabel = new FormLabel(
    							Messages.getString("GridHybrid_InitLiquid_L"), true);
    	liquidLabel.setToolTipText(
    							Messages.getString("GridHybrid_InitLiquid_TT"));
    	
    	liquidGrid = new GridCombo(
    						DataType.LIQUID_WATER_CONTENT);
    	loadLiquid();
    	
    	liquidChooser = new ChooserButton(
    							liquidGrid);
    	liquidChooser.setToolTipText(
    						Messages.getString("GridHybrid_InitLiquidChooser_TT"));
	}
    
    /**
     * Creates and initializes the UI that displays the initial albedo grid. 
     */
	private void initAlbedoUi() {
		albedoLabel = new FormLabel(
								Messages.getString("GridHybrid_InitAlbedo_L"), true);
		albedoLabel.setToolTipText(
								Messages.getString("GridHybrid_InitAlbedo_TT"));
		
		albedoGrid = new GridCombo(
							DataType.ALBEDO);
		loadAlbedo();
		
		albedoChooser = new ChooserButton(
								albedoGrid);
		albedoChooser.setToolTipText(
							Messages.getString("GridHybrid_InitAlbedoChooser_TT"));
	}
	
	/**
     * Creates and initializes the UI that displays the initial temp grid. 
     */
	private void initTempUi() {
		tempLabel = new FormLabel(
								Messages.getString("GridHybrid_InitAti_L"), true);
		tempLabel.setToolTipText(
								Messages.getString("GridHybrid_InitAti_TT"));
		
		tempGrid = new GridCombo(
				DataType.TEMPERATURE);
		loadTemp();
		
		tempChooser = new ChooserButton(
								tempGrid);
		tempChooser.setToolTipText(
							Messages.getString("GridHybrid_InitAtiChooser_TT"));
	}
	
	/**
     * Creates and initializes the UI that displays the initial heat deficit grid. 
     */
	private void initHeatDeficitUi() {
		heatDeficitLabel = new FormLabel(
								Messages.getString("GridHybrid_InitHeatDeficit_L"), true);
		heatDeficitLabel.setToolTipText(
								Messages.getString("GridHybrid_InitHeatDeficit_TT"));
		
		heatDeficitGrid = new GridCombo(
				DataType.COLD_CONTENT);
		loadHeatDeficit();
		
		heatDeficitChooser = new ChooserButton(
								heatDeficitGrid);
		heatDeficitChooser.setToolTipText(
							Messages.getString("GridHybrid_InitHeatDeficitChooser_TT"));
	}
   
	//--------------------------------------------------------------------------
	// Public Methods:
	//--------------------------------------------------------------------------
	
	@Override
	public Component[] getFormComponents() {
    	// Rows come in this order: the chooser row, then the five grid rows when grids are
    	// selected, then the superclass rows. Each row has three components.
    	List<Component> comps = new ArrayList<>();
    	
    	// Initial values chooser.
    	comps.addAll(List.of(getInitialValuesRow()));
    	
    	// User-picked grids (if applicable).
    	comps.addAll(List.of(getGridRows()));
    	
    	comps.addAll(List.of(super.getFormComponents()));
    	
    	return comps.toArray(Component[]::new);
    }
	
	/**
	 * Returns the components for the initial values chooser and its label.
	 *
	 * @return  the components
	 */
	private Component[] getInitialValuesRow() {
		// The spacer fills the third slot, so this row has three components like the label, combo
		// and chooser rows.
		return new Component[] {
							initialValuesLabel,
							initialValuesChooser,
							FormGridLayout.createSpacer()
		};
	}
    
	/**
	 * Returns the components for the UI that lets user choose energy
	 * model-specific grids, if applicable.
	 */
    private Component[] getGridRows() {
    	// With defaults selected, the grid rows are left out of the form rather than shown
    	// disabled.
    	if (isDefaultSelected()) {
			return new Component[0];
		}
		
		List<Component> rows = new ArrayList<>();
		rows.addAll(List.of(getSnowWaterRow()));
		rows.addAll(List.of(getLiquidRow()));
		rows.addAll(List.of(getAlbedoRow()));
		rows.addAll(List.of(getTempRow()));
		rows.addAll(List.of(getHeatDeficitRow()));
		
		return rows.toArray(Component[]::new);
    }

    /**
     * Returns the components to display for the initial SWE grid.
     *
     * @return  the components
     */
    private Component[] getSnowWaterRow() {
        return new Component[]{
            snowWaterLabel,
            snowWaterGrid,
            snowWaterChooser
        };
    }
    
    /**
     * Returns the row of UI components for the liquid grid.
     */
    private Component[] getLiquidRow() {
    	return new Component[]{
    		liquidLabel,
    		liquidGrid,
    		liquidChooser
    	};
    }
    
    /**
     * Returns the row of UI components for the albedo grid.
     */
    private Component[] getAlbedoRow() {
    	return new Component[] {
    			albedoLabel,
    			albedoGrid,
    			albedoChooser
    	};
    }
    
    /**
     * Returns the row of UI components for the temp grid.
     */
    private Component[] getTempRow() {
    	return new Component[] {
    			tempLabel,
    			tempGrid,
    			tempChooser
    	};
    }
    
    /**
     * Returns the row of UI components for the heat deficit grid.
     */
    private Component[] getHeatDeficitRow() {
    	return new Component[] {
    			heatDeficitLabel,
    			heatDeficitGrid,
    			heatDeficitChooser
    	};
    }
    
    @Override
    public void save() {
    	// The flag is written first. Each grid save checks the same selection and returns early
    	// for defaults, so the model's stored grid identifiers stay as they were in that case.
    	saveInitialValuesFlag();
    	
    	// Grids.
    	saveSnowWater();
    	saveLiquid();
    	saveAlbedo();
    	saveTemp();
    	saveHeatDeficit();
    	
    	super.save();
    }
    
    /**
     * Saves the false/true flag for using default values or not.
     */
    private void saveInitialValuesFlag() {
    	// True stores "use defaults". False means the grid identifiers written below apply.
    	model.setUsingDefaults(isDefaultSelected());
	}
    
    /**
     * Saves the selected snow water equivalent grid identifier.
     */
    private void saveSnowWater() {
    	if (isDefaultSelected()) {
			return;
		}
    	
    	String grid = snowWaterGrid.getSelection();
    	// No selection is stored as an empty string, never as null.
    	grid = (grid == null) ? "" : grid;
        model.setSweGrid(grid);
    }
    
    /**
     * Saves the selected liquid grid identifier.
     */
    private void saveLiquid() {
    	if (isDefaultSelected()) {
			return;
		}
    	
    	String grid = liquidGrid.getSelection();
    	grid = (grid == null) ? "" : grid;
        model.setLiquidGrid(grid);
    }
    
    /**
     * Saves the selected albedo grid identifier. 
     */
    private void saveAlbedo() {
    	if (isDefaultSelected()) {
			return;
		}
    	
    	String grid = albedoGrid.getSelection();
    	grid = (grid == null) ? "" : grid;
        model.setAlbedoGrid(grid);
    }
    
    private void saveTemp() {
    	if (isDefaultSelected()) {
			return;
		}
    	
    	String grid = tempGrid.getSelection();
    	grid = (grid == null) ? "" : grid;
        model.setTempGrid(grid);
    }
    
    private void saveHeatDeficit() {
    	if (isDefaultSelected()) {
			return;
		}
    	
    	String grid = heatDeficitGrid.getSelection();
    	grid = (grid == null) ? "" : grid;
        model.setHeatDeficitGrid(grid);
    }
  
    /**
     * Fills the initial values chooser and selects the model's current choice.
     */
    final void populateGrids() {
    	// List order is display order, with defaults listed first.
    	List<String> defaults = new ArrayList<>();
    	defaults.add(DEFAULTS_LABEL);
    	defaults.add(GRIDS_LABEL);
    	initialValuesChooser.setItems(defaults);
    	
    	// This follows the model and replaces any unsaved choice in the chooser.
    	String initialValues = model.isUsingDefaults() ? DEFAULTS_LABEL : GRIDS_LABEL;
    	initialValuesChooser.setSelection(initialValues);
	}

    /**
     * Loads the current model snow water equivalent grid identifier.
     */
    final void loadSnowWater() {
    	// save writes an empty string when nothing was selected, and that value comes back here
    	// unchanged.
    	String grid = model.getSweGrid();
        snowWaterGrid.setSelection(grid);
    }
    
    /**
     * Loads the current model's liquid grid identifier.
     */
    final void loadLiquid() {
    	String grid = model.getLiquidGrid();
        liquidGrid.setSelection(grid);
    }
    
    /**
     * Loads the current model's albedo grid identifier.
     */
    final void loadAlbedo() {
    	String grid = model.getAlbedoGrid();
        albedoGrid.setSelection(grid);
    }
    
    final void loadTemp() {
    	String grid = model.getTempGrid();
        tempGrid.setSelection(grid);
    }
    
    final void loadHeatDeficit() {
    	String grid = model.getHeatDeficitGrid();
        heatDeficitGrid.setSelection(grid);
    }
    
    /**
     * Returns whether the option to use default values is selected, or
     * else user picked grids.
     *
     * @return  true for defaults, false if not
     */
    private boolean isDefaultSelected() {
    	// A null selection counts as grids, because equals on null returns false.
    	return DEFAULTS_LABEL.equals(initialValuesChooser.getSelection());
    }
    
}
