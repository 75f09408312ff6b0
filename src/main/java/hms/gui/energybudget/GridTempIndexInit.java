package hms.gui.energybudget;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.button.ChooserButton;
import hms.gui.combo.GridCombo;
import hms.gui.combo.SnowInitialStateComboBox;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.snow.InitialStateType;
import hms.model.basin.snow.GriddedSnowStateListener;
import hms.model.basin.snow.GriddedTemperatureIndexSnow;
import hms.model.data.TextSize;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * UI used to configure initial conditions and input grids for a temperature-
 * index snow model.
 */
public class GridTempIndexInit extends TempIndexEditor {

	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------
	
    // Snow model to load data from.
	private final GriddedTemperatureIndexSnow snowModel;
	
    // Manages snow model state changes.
    private final GriddedSnowStateListener listener;
    
    // SWE controls.
    private FormLabel sweTypeLabel;
    /**
     * Each of the five settings has a type combo, a grid row and a constant row. getComponents
     * shows at most one of the grid and constant rows.
     */
    private SnowInitialStateComboBox sweTypeCombo;
    private FormLabel sweGridLabel;
    private GridCombo sweGrid;
    private ChooserButton sweChooser;
    private FormLabel sweConstantLabel;
    private ValueField sweConstantField;
    
    // Cold content controls.
    private FormLabel ccTypeLabel;
    private SnowInitialStateComboBox ccTypeCombo;
    private FormLabel ccGridLabel;
    private GridCombo ccGrid;
    private ChooserButton ccChooser;
    private FormLabel ccConstantLabel;
    private ValueField ccConstantField;
    
    // Liquid water controls.
    private FormLabel lwTypeLabel;
    private SnowInitialStateComboBox lwTypeCombo;
    private FormLabel lwGridLabel;
    private GridCombo lwGrid;
    private ChooserButton lwChooser;
    private FormLabel lwConstantLabel;
    private ValueField lwConstantField;
    
    // Antecedent temperature index cold content controls.
    private FormLabel ccAtiTypeLabel;
    private SnowInitialStateComboBox ccAtiTypeCombo;
    private FormLabel ccAtiGridLabel;
    private GridCombo ccAtiGrid;
    private ChooserButton ccAtiChooser;
    private FormLabel ccAtiConstantLabel;
    private ValueField ccAtiConstantField;
    
    // Antecedent temperature index melt controls.
    private FormLabel meltTypeLabel;
    private SnowInitialStateComboBox meltTypeCombo;
    private FormLabel meltGridLabel;
    private GridCombo meltGrid;
    private ChooserButton meltChooser;
    private FormLabel meltConstantLabel;
    private ValueField meltConstantField;
    
    // End fields
    
    //--------------------------------------------------------------------------
	// Construction
	//--------------------------------------------------------------------------
    
    /**
	 * Constructs a new <code>GridTempIndexInit</code>.
	 *
	 * @param  model  the snow model to edit
	 */
	public GridTempIndexInit(GriddedTemperatureIndexSnow model) {
        super(model);
        
        this.snowModel = model;
        // Must run after snowModel is assigned, because createListener passes snowModel to the
        // listener. Before that assignment the field is still null.
        listener = createListener();
        
        // Components are built after the listener exists.
        initComponents();
    }
    
    /**
     * Returns a new listener to handle state changes in the given model. 
     *
     * @return  the listener
     */
    private GriddedSnowStateListener createListener() {
        return new GridTempIndexListener(this, snowModel);
    }
    
    
    //--------------------------------------------------------------------------
    // Public Methods:
    //--------------------------------------------------------------------------
    
    @Override
    public void dispose() {
        // The listener is released first so model events can no longer call the update methods on
        // combos that are being released. The superclass is released last. The null checks cover a
        // constructor that stopped partway.
        if (listener != null) {
        	listener.release();
        }
        
        if (sweGrid != null) {
        	sweGrid.release();
        }
        
        if (ccGrid != null) {
            ccGrid.release();
        }
        
        if (lwGrid != null) {
        	lwGrid.release();
        }
        
        if (ccAtiGrid != null) {
        	ccAtiGrid.release();
        }
        
        if (meltGrid != null) {
        	meltGrid.release();
        }
        
        super.dispose();
    }

	/**
     * Initializes the UI components.
     */
    private void initComponents() {
        // Type combos are built first, then grid combos, then constant fields. Each init reads its
        // starting value from snowModel.
        initSweType();
        initCcType();
        initLwType();
        initCcAtiType();
        initMeltAtiType();
        
        initSweGrid();
        initCcGrid();
        initLwGrid();
        initCcAtiGrid();
        initMeltGrid();
        
        initSweConstant();
        initCcConstant();
        initLwConstant();
        initCcAtiConstant();
        initMeltAtiConstant();
    }

    
    // Component Creation
    
    /**
     * Creates and initializes UI for selecting SWE type.
     */
    private void initSweType() {
        sweTypeLabel = new FormLabel(
                Messages.getString("GridTempIndex_InitSweType_L"));
        sweTypeLabel.setToolTipText(
                Messages.getString("GridTempIndex_InitSweType_TT"));
        
        sweTypeCombo = new SnowInitialStateComboBox();
        // The selection is set before the action listener is added, so the initial value does not
        // call refreshLayout while the grid and constant controls are still null.
        updateSweType();
        
        // A type change switches between the grid row, the constant row or neither, so the layout
        // is rebuilt.
        sweTypeCombo.addActionListener(e -> refreshLayout());
    }
    
    /**
     * Creates and initializes UI for selecting the grid with starting SWE
     * values.
     */
    private void initSweGrid() {
        sweGridLabel = new FormLabel(
                Messages.getString("GridTempIndex_InitSweGrid_L"), true);
        sweGridLabel.setToolTipText(
                Messages.getString("GridTempIndex_InitSweGrid_TT"));
        
        sweGrid = new GridCombo(
        						DataType.SNOW_WATER_EQUIVALENT);
        updateSweGrid();
        
        sweChooser = new ChooserButton(sweGrid);
        sweChooser.setToolTipText(
                Messages.getString("GridTempIndex_InitSweChooser_TT"));
    }
  
    /**
     * Creates and initializes UI for choosing the initial basin-wide SWE value. 
     */
    private void initSweConstant() {
    	sweConstantLabel = new FormLabel(
    	        Messages.getString("GridTempIndex_InitSwe_Constant_L"), true);
    	sweConstantLabel.setToolTipText(
    	        Messages.getString("GridTempIndex_InitSwe_Constant_TT"));
    	
    	// updateFromModel refreshes these constant fields in addition to whatever the superclass
    	// refreshes.
    	sweConstantField = new ValueField(TextSize.CONSTANT.get());
    	updateSweConstant();
	}

    /**
     * Creates and initializes UI for selecting cold content type.
     */
    private void initCcType() {
        ccTypeLabel = new FormLabel(
                Messages.getString("GridTempIndex_InitCcType_L"));
        ccTypeLabel.setToolTipText(
                Messages.getString("GridTempIndex_InitCcType_TT"));
        
        ccTypeCombo = new SnowInitialStateComboBox();
        updateCcType();
        
        ccTypeCombo.addActionListener(e -> refreshLayout());
    }
    
    /**
     * Creates and initializes UI for selecting the grid with starting cold
     * content values.
     */
    private void initCcGrid() {
        ccGridLabel = new FormLabel(
                Messages.getString("GridTempIndex_InitCcGrid_L"), true);
        ccGridLabel.setToolTipText(
                Messages.getString("GridTempIndex_InitCcGrid_TT"));
        
        ccGrid = new GridCombo(
        							DataType.COLD_CONTENT);
        updateCcGrid();
        
        ccChooser = new ChooserButton(ccGrid);
        ccChooser.setToolTipText(
                Messages.getString("GridTempIndex_InitCcChooser_TT"));
    }
    
    /**
     * Creates and initializes UI for choosing the initial basin-wide cold
     * content value.
     */
    private void initCcConstant() {
    	ccConstantLabel = new FormLabel(
    	        Messages.getString("GridTempIndex_InitCc_Constant_L"), true);
    	ccConstantLabel.setToolTipText(
    	        Messages.getString("GridTempIndex_InitCc_Constant_TT"));
    	
    	ccConstantField = new ValueField(TextSize.CONSTANT.get());
    	updateCcConstant();
	}
    
    /**
     * Creates and initializes UI for selecting liquid water type.
     */
    private void initLwType() {
        lwTypeLabel = new FormLabel(
                Messages.getString("GridTempIndex_InitLwType_L"));
        lwTypeLabel.setToolTipText(
                Messages.getString("GridTempIndex_InitLwType_TT"));
        
        lwTypeCombo = new SnowInitialStateComboBox();
        updateLwType();
        
        lwTypeCombo.addActionListener(e -> refreshLayout());
    }
    
    /**
     * Creates and initializes UI for selecting the grid with starting liquid
     * water values.
     */
    private void initLwGrid() {
        lwGridLabel = new FormLabel(
                Messages.getString("GridTempIndex_InitLwGrid_L"), true);
        lwGridLabel.setToolTipText(
                Messages.getString("GridTempIndex_InitLwGrid_TT"));
        
        lwGrid = new GridCombo(
        			DataType.LIQUID_WATER_CONTENT);
        updateLwGrid();
        
        lwChooser = new ChooserButton(lwGrid);
        lwChooser.setToolTipText(
                Messages.getString("GridTempIndex_InitLwChooser_TT"));
    }
    
    /**
     * Creates and initializes UI for choosing the initial basin-wide liquid
     * water value.
     */
    private void initLwConstant() {
        lwConstantLabel = new FormLabel(
                Messages.getString("GridTempIndex_InitLw_Constant_L"), true);
        lwConstantLabel.setToolTipText(
                Messages.getString("GridTempIndex_InitLw_Constant_TT"));
        
        lwConstantField = new ValueField(TextSize.CONSTANT.get());
        updateLwConstant();
    }

    /**
     * Creates and initializes UI for selecting antecedent cold content type.
     */
    private void initCcAtiType() {
        ccAtiTypeLabel = new FormLabel(
                Messages.getString("GridTempIndex_InitCcAtiType_L"));
        ccAtiTypeLabel.setToolTipText(
                Messages.getString("GridTempIndex_InitCcAtiType_TT"));
        
        ccAtiTypeCombo = new SnowInitialStateComboBox();
        updateCcAtiType();
        
        ccAtiTypeCombo.addActionListener(e -> refreshLayout());
    }
    
    /**
     * Creates and initializes UI for selecting the grid with starting
     * antecedent cold content values.
     */
    private void initCcAtiGrid() {
        ccAtiGridLabel = new FormLabel(
                Messages.getString("GridTempIndex_InitCcAtiGrid_L"), true);
        ccAtiGridLabel.setToolTipText(
                Messages.getString("GridTempIndex_InitCcAtiGrid_TT"));
        
        ccAtiGrid = new GridCombo(
        						DataType.COLD_CONTENT_ATI);
        updateCcAtiGrid();
        
        ccAtiChooser = new ChooserButton(ccAtiGrid);
        ccAtiChooser.setToolTipText(
                Messages.getString("GridTempIndex_initCcAtiChooser_TT"));
    }
    
    /**
     * Creates and initializes UI for choosing the initial basin-wide
     * antecedent cold content value.
     */
    private void initCcAtiConstant() {
        ccAtiConstantLabel = new FormLabel(
                Messages.getString("GridTempIndex_InitCcAti_Constant_L"), true);
        ccAtiConstantLabel.setToolTipText(
                Messages.getString("GridTempIndex_InitCcAti_Constant_TT"));
        
        ccAtiConstantField = new ValueField(TextSize.CONSTANT.get());
        updateCcAtiConstant();
    }
    
    /**
     * Creates and initializes UI for selecting antecedent melt rate type.
     */
    private void initMeltAtiType() {
        meltTypeLabel = new FormLabel(
                Messages.getString("GridTempIndex_InitMeltAtiType_L"));
        meltTypeLabel.setToolTipText(
                Messages.getString("GridTempIndex_InitMeltAtiType_TT"));
        
        meltTypeCombo = new SnowInitialStateComboBox();
        updateMeltAtiType();
        
        meltTypeCombo.addActionListener(e -> refreshLayout());
    }
    
    /**
     * Creates and initializes UI for selecting the grid with starting
     * antecedent melt rate values.
     */
    private void initMeltGrid() {
        meltGridLabel = new FormLabel(
                Messages.getString("GridTempIndex_InitMeltGrid_L"), true);
        meltGridLabel.setToolTipText(
                Messages.getString("GridTempIndex_InitMeltGrid_TT"));
        
        meltGrid = new GridCombo(
        							DataType.MELT_RATE_ATI);
        updateMeltGrid();
        
        meltChooser = new ChooserButton(meltGrid);
        meltChooser.setToolTipText(
                Messages.getString("GridTempIndex_InitMeltChooser_TT"));
    }
    
    /**
     * Creates and initializes UI for choosing the initial basin-wide
     * antecedent melt rate value.
     */
    private void initMeltAtiConstant() {
        meltConstantLabel = new FormLabel(
                Messages.getString("GridTempIndex_InitMeltAti_Constant_L"), true);
        meltConstantLabel.setToolTipText(
                Messages.getString("GridTempIndex_InitMeltAti_Constant_TT"));
        
        meltConstantField = new ValueField(TextSize.CONSTANT.get());
        updateMeltAtiConstant();
    }
    
    
    // Updates
    
    @Override
    public void updateFromModel() {
    	// The superclass update runs first. Then all five constant rows are refreshed from the
    	// model.
    	super.updateFromModel();
    	
        // Always update the constant value UI as well.
        updateSweConstant();
        updateCcConstant();
        updateLwConstant();
        updateCcAtiConstant();
        updateMeltAtiConstant();
    }
    
    final void updateSweType() {
        InitialStateType type = snowModel.getSweType();
        // getSweType must return non-null here. The combo is matched by the type's label.
        sweTypeCombo.setSelection(type.getLabel());
    }
    
    final void updateCcType() {
        InitialStateType type = snowModel.getCcType();
        ccTypeCombo.setSelection(type.getLabel());
    }
    
    final void updateLwType() {
        InitialStateType type = snowModel.getLwType();
        lwTypeCombo.setSelection(type.getLabel());
    }
    
    final void updateCcAtiType() {
        InitialStateType type = snowModel.getCcAtiType();
        ccAtiTypeCombo.setSelection(type.getLabel());
    }
    
    final void updateMeltAtiType() {
        InitialStateType type = snowModel.getMeltAtiType();
        meltTypeCombo.setSelection(type.getLabel());
    }
    
    final void updateSweGrid() {
        String grid = snowModel.getSweGrid();
        sweGrid.setSelection(grid);
    }
    
    final void updateCcGrid() {
        String grid = snowModel.getCcGrid();
        ccGrid.setSelection(grid);
    }
    
    final void updateLwGrid() {
        String grid = snowModel.getLwGrid();
        lwGrid.setSelection(grid);
    }
    
    final void updateCcAtiGrid() {
        String grid = snowModel.getCcAtiGrid();
        ccAtiGrid.setSelection(grid);
    }
    
    final void updateMeltGrid() {
        String grid = snowModel.getMeltGrid();
        meltGrid.setSelection(grid);
    }
    
    final void updateSweConstant() {
    	ParameterValue v = snowModel.getSweConstant();
    	
    	// A null value gives an empty unit label and an empty field, rather than failing or
    	// showing the word null.
    	String units = Optional.ofNullable(v)
    						 .map(ParameterValue::getUnits)
    						 .orElse("");
    	
    	String value = Optional.ofNullable(v)
    						   .map(ParameterValue::toString)
    						   .orElse("");
    	
    	sweConstantLabel.setUnits(units);
    	sweConstantField.setDisplayedValue(value);
    }

    final void updateCcConstant() {
    	ParameterValue v = snowModel.getCcConstant();
    	
    	String units = Optional.ofNullable(v)
    						 .map(ParameterValue::getUnits)
    						 .orElse("");
    	
    	String value = Optional.ofNullable(v)
    						   .map(ParameterValue::toString)
    						   .orElse("");
    	
    	ccConstantLabel.setUnits(units);
    	ccConstantField.setDisplayedValue(value);
    }
    
    final void updateLwConstant() {
    	ParameterValue v = snowModel.getLwConstant();
    	
    	String units = Optional.ofNullable(v)
    						 .map(ParameterValue::getUnits)
    						 .orElse("");
    	
    	String value = Optional.ofNullable(v)
    						   .map(ParameterValue::toString)
    						   .orElse("");
    	
    	lwConstantLabel.setUnits(units);
    	lwConstantField.setDisplayedValue(value);
    }
    
    final void updateCcAtiConstant() {
    	ParameterValue v = snowModel.getCcAtiConstant();
    	
    	String units = Optional.ofNullable(v)
    						 .map(ParameterValue::getUnits)
    						 .orElse("");
    	
    	String value = Optional.ofNullable(v)
    						   .map(ParameterValue::toString)
    						   .orElse("");
    	
    	ccAtiConstantLabel.setUnits(units);
    	ccAtiConstantField.setDisplayedValue(value);
    }
    
    final void updateMeltAtiConstant() {
    	ParameterValue v = snowModel.getMeltAtiConstant();
    	
    	String units = Optional.ofNullable(v)
    						 .map(ParameterValue::getUnits)
    						 .orElse("");
    	
    	String value = Optional.ofNullable(v)
    						   .map(ParameterValue::toString)
    						   .orElse("");
    	
    	meltConstantLabel.setUnits(units);
    	meltConstantField.setDisplayedValue(value);
    }
    
    /**
     * Returns the components in this UI.
     */
    @Override
    public Component[] getComponents() {
        // For each setting, the type row comes first, then the grid or constant row matching the
        // selected type. The superclass rows come last.
        List<Component> comps = new ArrayList<>();
        
        // SWE type.
        comps.addAll(List.of(sweTypeComponents()));
        
        // SWE grid or constant.
        InitialStateType sweType = sweTypeCombo.getSelectedType();
        // getSelectedType must not return null, because switching on a null enum throws
        // NullPointerException. Any type other than these two adds only the type row.
        switch (sweType) {
            case INITIAL_GRID:
                comps.addAll(List.of(sweGridComponents()));
                break;
                
            case CONSTANT_VALUE:
            	comps.addAll(List.of(sweConstantComponents()));
                break;
            
            default:
                break;
        }
        
        // Cold content type.
        comps.addAll(List.of(ccTypeComponents()));
        
        // Cold content grid or constant.
        InitialStateType ccType = ccTypeCombo.getSelectedType();
        switch (ccType) {
            case INITIAL_GRID:
                comps.addAll(List.of(ccGridComponents()));
                break;
                
            case CONSTANT_VALUE:
            	comps.addAll(List.of(ccConstantComponents()));
                break;
            
            default:
                break;
        }
        
        // Liquid water type.
        comps.addAll(List.of(lwTypeComponents()));
        
        // Liquid water grid or constant.
        InitialStateType lwType = lwTypeCombo.getSelectedType();
        switch (lwType) {
            case INITIAL_GRID:
            	comps.addAll(List.of(lwGridComponents()));
                break;
                
            case CONSTANT_VALUE:
            	comps.addAll(List.of(lwConstantComponents()));
                break;
            
            default:
                break;
        }
        
        // Cold content ATI type.
        comps.addAll(List.of(ccAtiTypeComponents()));
        
        // Cold content ATI grid or constant.
        InitialStateType ccAtiType = ccAtiTypeCombo.getSelectedType();
        switch (ccAtiType) {
            case INITIAL_GRID:
            	comps.addAll(List.of(ccAtiGridComponents()));
                break;
                
            case CONSTANT_VALUE:
            	comps.addAll(List.of(ccAtiConstantComponents()));
                break;
            
            default:
                break;
        }
        
        // Melt ATI type.
        comps.addAll(List.of(meltAtiTypeComponents()));
        
        // Melt grid or constant.
        InitialStateType meltAtiType = meltTypeCombo.getSelectedType();
        switch (meltAtiType) {
            case INITIAL_GRID:
            	comps.addAll(List.of(meltGridComponents()));
                break;
                
            case CONSTANT_VALUE:
            	comps.addAll(List.of(meltAtiConstantComponents()));
                break;
            
            default:
                break;
        }
        
        comps.addAll(List.of(super.getComponents()));
        
        return comps.toArray(Component[]::new);
    }
    
    /**
     * Returns the form components for SWE type.
     */
    private Component[] sweTypeComponents() {
        // The spacer pads the type row to three components, matching the label, combo and chooser
        // of a grid row.
        return new Component[]{
            sweTypeLabel,
            sweTypeCombo,
            FormGridLayout.createSpacer()
        };
    }

    /**
     * Returns the form components for SWE initial grid selection.
     */
    private Component[] sweGridComponents() {
        return new Component[]{
            sweGridLabel,
            sweGrid,
            sweChooser
        };
    }
    
    /**
     * Returns the form components for SWE constant value.
     */
    private Component[] sweConstantComponents() {
    	// The spacer takes the chooser's slot, because a constant has no chooser button.
    	return new Component[] {
    			sweConstantLabel,
    			sweConstantField,
    			FormGridLayout.createSpacer()
    	};
    }
    
    /**
     * Returns the form components for cold content type.
     */
    private Component[] ccTypeComponents() {
        return new Component[]{
            ccTypeLabel,
            ccTypeCombo,
            FormGridLayout.createSpacer()
        };
    }

    /**
     * Returns the form components for cold content initial grid selection.
     */
    private Component[] ccGridComponents() {
        return new Component[]{
            ccGridLabel,
            ccGrid,
            ccChooser
        };
    }
    
    /**
     * Returns the form components for the constant cold content input value.
     */
    private Component[] ccConstantComponents() {
    	return new Component[] {
    			ccConstantLabel,
    			ccConstantField,
    			FormGridLayout.createSpacer()
    	};
    }
    
    /**
     * Returns the form components for liquid water type.
     */
    private Component[] lwTypeComponents() {
        return new Component[]{
            lwTypeLabel,
            lwTypeCombo,
            FormGridLayout.createSpacer()
        };
    }

    /**
     * Returns the form components for liquid water initial grid selection.
     */
    private Component[] lwGridComponents() {
        return new Component[]{
            lwGridLabel,
            lwGrid,
            lwChooser
        };
    }
    
    /**
     * Returns the form components for the constant liquid water input value.
     */
    private Component[] lwConstantComponents() {
    	return new Component[] {
    			lwConstantLabel,
    			lwConstantField,
    			FormGridLayout.createSpacer()
    	};
    }
    
    /**
     * Returns the form components for cold content ATI type.
     */
    private Component[] ccAtiTypeComponents() {
        return new Component[]{
            ccAtiTypeLabel,
            ccAtiTypeCombo,
            FormGridLayout.createSpacer()
        };
    }

    /**
     * Returns the form components for cold content ATI initial grid selection.
     */
    private Component[] ccAtiGridComponents() {
        return new Component[]{
            ccAtiGridLabel,
            ccAtiGrid,
            ccAtiChooser
        };
    }
    
    /**
     * Returns the form components for the constant cold content ATI input value. 
     */
    private Component[] ccAtiConstantComponents() {
    	return new Component[] {
    			ccAtiConstantLabel,
    			ccAtiConstantField,
    			FormGridLayout.createSpacer()
    	};
    }
    
    /**
     * Returns the form components for melt rate ATI type.
     */
    private Component[] meltAtiTypeComponents() {
        return new Component[]{
            meltTypeLabel,
            meltTypeCombo,
            FormGridLayout.createSpacer()
        };
    }

    /**
     * Returns the form components for melt rate ATI initial grid selection.
     */
    private Component[] meltGridComponents() {
        return new Component[]{
            meltGridLabel,
            meltGrid,
            meltChooser
        };
    }
    
    /**
     * Returns the form components for the constant melt rate ATI input value. 
     */
    private Component[] meltAtiConstantComponents() {
    	return new Component[] {
    			meltConstantLabel,
    			meltConstantField,
    			FormGridLayout.createSpacer()
    	};
    }
    
    /** Applies in-progress changes to the underlying owner model. */
    @Override
    public void applyToModel() {
        // Each setting stores its type before its detail value.
        InitialStateType sweType = sweTypeCombo.getSelectedType();
        snowModel.setSweType(sweType);
        // Re-selecting by label keeps the combo showing the type that was just stored.
        sweTypeCombo.setSelection(sweType.getLabel());
        
        // Only the detail for the chosen type is written. The model's other detail value is left
        // as it was, and any other type writes neither.
        switch (sweType) {
            case INITIAL_GRID:
                applySweGrid();
                break;
                
            case CONSTANT_VALUE:
                applySweConstant();
                break;
            
            default:
                break;
        }
        
        InitialStateType ccType = ccTypeCombo.getSelectedType();
        snowModel.setCcType(ccType);
        ccTypeCombo.setSelection(ccType.getLabel());
        
        switch (ccType) {
            case INITIAL_GRID:
                applyCcGrid();
                break;
                
            case CONSTANT_VALUE:
                applyCcConstant();
                break;
            
            default:
                break;
        }
        
        InitialStateType lwType = lwTypeCombo.getSelectedType();
        snowModel.setLwType(lwType);
        lwTypeCombo.setSelection(lwType.getLabel());
        
        switch (lwType) {
            case INITIAL_GRID:
                applyLwGrid();
                break;
                
            case CONSTANT_VALUE:
                applyLwConstant();
                break;
            
            default:
                break;
        }
        
        InitialStateType ccAtiType = ccAtiTypeCombo.getSelectedType();
        snowModel.setCcAtiType(ccAtiType);
        ccAtiTypeCombo.setSelection(ccAtiType.getLabel());
        
        switch (ccAtiType) {
            case INITIAL_GRID:
                applyCcAtiGrid();
                break;
                
            case CONSTANT_VALUE:
                applyCcAtiConstant();
                break;
            
            default:
                break;
        }
        
        InitialStateType meltAtiType = meltTypeCombo.getSelectedType();
        snowModel.setMeltAtiType(meltAtiType);
        meltTypeCombo.setSelection(meltAtiType.getLabel());
        
        switch (meltAtiType) {
            case INITIAL_GRID:
                applyMeltGrid();
                break;
                
            case CONSTANT_VALUE:
                applyMeltAtiConstant();
                break;
            
            default:
                break;
        }
        
        // The superclass save runs after all five settings are stored.
        super.applyToModel();
    }

    /** Sets the model's SWE grid to be the currently configured grid. */
    private void applySweGrid() {
        String grid = sweGrid.getSelection();
        // No selection is stored as an empty string, never as null.
        grid = (grid == null) ? "" : grid;
        snowModel.setSweGrid(grid);
    }
    
    /** Sets the model's basin-wide SWE value from the constant field. */
    private void applySweConstant() {
    	// The field text is passed exactly as typed, including an empty string. Nothing here
    	// parses or checks it.
    	String v = sweConstantField.getText();
    	snowModel.setSweConstant(v);
    }
    
    /** Sets the model's cold content grid to be the currently configured grid. */
    private void applyCcGrid() {
        String grid = ccGrid.getSelection();
        grid = (grid == null) ? "" : grid;
        snowModel.setCcGrid(grid);
    }
    
    /** Sets the model's basin-wide cold content value from the constant field. */
    private void applyCcConstant() {
    	String v = ccConstantField.getText();
    	snowModel.setCcConstant(v);
    }
    
    /** Sets the model's liquid water grid to be the currently configured grid.
     */
    private void applyLwGrid() {
        String grid = lwGrid.getSelection();
        grid = (grid == null) ? "" : grid;
        snowModel.setLwGrid(grid);
    }
    
    /** Sets the model's liquid water constant value from the field. */
    private void applyLwConstant() {
    	String v = lwConstantField.getText();
    	snowModel.setLwConstant(v);
    }
    
    /** Sets the model's antecedent cold content grid to be the currently configured grid. */
    private void applyCcAtiGrid() {
        String grid = ccAtiGrid.getSelection();
        grid = (grid == null) ? "" : grid;
        snowModel.setCcAtiGrid(grid);
    }
    
    /** Sets the model's basin-wide antecedent cold content value from the constant field. */
    private void applyCcAtiConstant() {
    	String v = ccAtiConstantField.getText();
    	snowModel.setCcAtiConstant(v);
    }
    
    /** Sets the model's melt rate grid to be the currently configured grid.
     */
    private void applyMeltGrid() {
        String grid = meltGrid.getSelection();
        grid = (grid == null) ? "" : grid;
        snowModel.setMeltGrid(grid);
    }
    
    /** Sets the model's melt rate constant value from the field. */
    private void applyMeltAtiConstant() {
    	String v = meltConstantField.getText();
    	snowModel.setMeltAtiConstant(v);
    }
    
}
