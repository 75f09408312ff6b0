/*
 * Shows and edits a sediment diverter's efficiency for each grain-size group, one row of label,
 * percent field and filler per group. Clay, silt, sand and gravel rows are always built; cobble
 * and boulder rows only when the diverter's soil profile is a SedimentGradation, and the same test
 * decides which rows are reloaded, laid out and saved. A GradationListener registered at
 * construction calls reload or the single-group update methods when the diverter changes, and
 * dispose detaches it. apply writes each field's text back to the diverter under its group.
 */
package hms.gui.basin.editor.sediment;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.diverter.SedimentDiverter;
import hms.model.basin.diverter.SedimentDiverterListener;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.SedimentGradation;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

class GradationPanel extends SedimentMethodPanel
{
	/*
	------------------------------------------------------------
	Data Members
	------------------------------------------------------------
	*/

	private final SedimentDiverter efficiency;
	/**
	 * Stays registered with the diverter until dispose detaches it.
	 */
	private final SedimentDiverterListener listener;

	private FormLabel clayLabel;
	private ValueField clayField;
	private FormLabel siltLabel;
	private ValueField siltField;
	private FormLabel sandLabel;
	private ValueField sandField;
	private FormLabel gravelLabel;
	private ValueField gravelField;
	/**
	 * The cobble and boulder label and field stay null when the soil profile is not a
	 * SedimentGradation.
	 */
	private FormLabel cobbleLabel;
	private ValueField cobbleField;
	private FormLabel boulderLabel;
	private ValueField boulderField;

	/*
	------------------------------------------------------------
	Constructor
	------------------------------------------------------------
	*/

	GradationPanel(SedimentDiverter efficiency)
	{
		super();
		this.efficiency = efficiency;
		// The listener is given this panel and the diverter, so the efficiency field has to be set
		// before it is created.
		this.listener = createDefault();
		initComponents();
	}

	/*
	------------------------------------------------------------
	Methods
	------------------------------------------------------------
	*/

	private SedimentDiverterListener createDefault()
	{return new GradationListener(this, efficiency);}

	/**
	 * Detaches the diverter listener so the diverter stops calling this panel after it is closed.
	 */
	@Override
	public void dispose()
	{
		if(listener != null)
			listener.detach();
	}

	private void initComponents()
	{
		initClay();
		initSilt();
		initSand();
		initGravel();
		// Only a SedimentGradation profile gets cobble and boulder rows; other profiles stop at
		// gravel.
		if(efficiency.getSoilProfile() instanceof SedimentGradation)
		{
			initCobble();
			initBoulder();
		}
	}

	private void initClay()
	{
		clayLabel = new FormLabel(Messages.getString("DPE_Clay_L"), true);
		clayLabel.setToolTipText(Messages.getString("DPE_Clay_TT"));
		// The field carries the percent units name; the label's own units are set from the stored
		// value in updateClay.
		clayField = new ValueField(TextSize.PERCENT.getUnitsName());

		// Called once the label and field exist, because updateClay writes to both.
		updateClay();
	}

	private void initSilt()
	{
		siltLabel = new FormLabel(Messages.getString("DPE_Silt_L"), true);
		siltLabel.setToolTipText(Messages.getString("DPE_Silt_TT"));
		siltField = new ValueField(TextSize.PERCENT.getUnitsName());

		updateSilt();
	}

	private void initSand()
	{
		sandLabel = new FormLabel(Messages.getString("DPE_Sand_L"), true);
		sandLabel.setToolTipText(Messages.getString("DPE_Sand_TT"));
		sandField = new ValueField(TextSize.PERCENT.getUnitsName());

		updateSand();
	}

	private void initGravel()
	{
		gravelLabel = new FormLabel(Messages.getString("DPE_Gravel_L"), true);
		gravelLabel.setToolTipText(Messages.getString("DPE_Gravel_TT"));
		gravelField = new ValueField(TextSize.PERCENT.getUnitsName());

		updateGravel();
	}

	private void initCobble()
	{
		cobbleLabel = new FormLabel(Messages.getString("DPE_Cobble_L"), true);
		cobbleLabel.setToolTipText(Messages.getString("DPE_Cobble_TT"));
		cobbleField = new ValueField(TextSize.PERCENT.getUnitsName());

		updateCobble();
	}

	private void initBoulder()
	{
		boulderLabel = new FormLabel(Messages.getString("DPE_Boulder_L"), true);
		boulderLabel.setToolTipText(Messages.getString("DPE_Boulder_TT"));
		boulderField = new ValueField(TextSize.PERCENT.getUnitsName());

		updateBoulder();
	}

	/**
	 * Rereads every shown group from the diverter, replacing the field text with the stored
	 * values.
	 */
	@Override
	public void reload()
	{
		updateClay();
		updateSilt();
		updateSand();
		updateGravel();
		if(efficiency.getSoilProfile() instanceof SedimentGradation)
		{
			updateCobble();
			updateBoulder();
		}
	}

	final void updateClay()
	{
		ParameterValue value = efficiency.getEfficiency(GrainSizeGroup.CLAY);
		// A null value shows as an empty field, and because units are only taken from a real
		// value, the label then keeps whatever units it had before.
		String text = Optional.ofNullable(value)
			.map(ParameterValue::toString).orElse("");
		clayField.setValueText(text);

		if(value != null)
		{
			String units = value.getUnits();
			clayLabel.setUnits(units);
		}
	}

	final void updateSilt()
	{
		ParameterValue value = efficiency.getEfficiency(GrainSizeGroup.SILT);
		String text = Optional.ofNullable(value)
			.map(ParameterValue::toString).orElse("");
		siltField.setValueText(text);

		if(value != null)
		{
			String units = value.getUnits();
			siltLabel.setUnits(units);
		}
	}

	final void updateSand()
	{
		ParameterValue value = efficiency.getEfficiency(GrainSizeGroup.SAND);
		String text = Optional.ofNullable(value)
			.map(ParameterValue::toString).orElse("");
		sandField.setValueText(text);

		if(value != null)
		{
			String units = value.getUnits();
			sandLabel.setUnits(units);
		}
	}

	final void updateGravel()
	{
		ParameterValue value = efficiency.getEfficiency(GrainSizeGroup.GRAVEL);
		String text = Optional.ofNullable(value)
			.map(ParameterValue::toString).orElse("");
		gravelField.setValueText(text);

		if(value != null)
		{
			String units = value.getUnits();
			gravelLabel.setUnits(units);
		}
	}

	final void updateCobble()
	{
		ParameterValue value = efficiency.getEfficiency(GrainSizeGroup.COBBLE);
		String text = Optional.ofNullable(value)
			.map(ParameterValue::toString).orElse("");
		cobbleField.setValueText(text);

		if(value != null)
		{
			String units = value.getUnits();
			cobbleLabel.setUnits(units);
		}
	}

	final void updateBoulder()
	{
		ParameterValue value = efficiency.getEfficiency(GrainSizeGroup.BOULDER);
		String text = Optional.ofNullable(value)
			.map(ParameterValue::toString).orElse("");
		boulderField.setValueText(text);

		if(value != null)
		{
			String units = value.getUnits();
			boulderLabel.setUnits(units);
		}
	}

	/**
	 * Each row adds three cells, so the result holds 12 components for four groups or 18 with
	 * cobble and boulder, in clay-to-boulder order.
	 */
	@Override
	public Component[] getComponents()
	{
		List<Component> components = new ArrayList<>();
		components.addAll(List.of(clayRow()));
		components.addAll(List.of(siltRow()));
		components.addAll(List.of(sandRow()));
		components.addAll(List.of(gravelRow()));
		if(efficiency.getSoilProfile() instanceof SedimentGradation)
		{
			components.addAll(List.of(cobbleRow()));
			components.addAll(List.of(boulderRow()));
		}
		return components.toArray(Component[]::new);
	}

	/**
	 * Three cells per row: the filler stands in the third column, where SpecifiedLoadPanel places
	 * a button.
	 */
	private Component[] clayRow()
	{return new Component[] {clayLabel, clayField, FormGridLayout.createFiller()};}

	private Component[] siltRow()
	{return new Component[] {siltLabel, siltField, FormGridLayout.createFiller()};}

	private Component[] sandRow()
	{return new Component[] {sandLabel, sandField, FormGridLayout.createFiller()};}

	private Component[] gravelRow()
	{return new Component[] {gravelLabel, gravelField, FormGridLayout.createFiller()};}

	private Component[] cobbleRow()
	{return new Component[] {cobbleLabel, cobbleField, FormGridLayout.createFiller()};}

	private Component[] boulderRow()
	{return new Component[] {boulderLabel, boulderField, FormGridLayout.createFiller()};}

	/**
	 * Saves only the groups that have rows, using the same SedimentGradation test as
	 * initComponents.
	 */
	@Override
	public void apply()
	{
		saveClay();
		saveSilt();
		saveSand();
		saveGravel();
		if(efficiency.getSoilProfile() instanceof SedimentGradation)
		{
			saveCobble();
			saveBoulder();
		}
	}

	private void saveClay()
	{
		// The raw field text goes to setEfficiency unchanged; this panel does no parsing or range
		// check of the percent.
		String text = clayField.getText();
		// efficiency is set once in the constructor; the Optional only skips the call when it was
		// given as null.
		Optional.ofNullable(efficiency)
			.ifPresent(efficiency1 -> efficiency1.setEfficiency(GrainSizeGroup.CLAY, text));
	}

	private void saveSilt()
	{
		String text = siltField.getText();
		Optional.ofNullable(efficiency)
			.ifPresent(efficiency1 -> efficiency1.setEfficiency(GrainSizeGroup.SILT, text));
	}

	private void saveSand()
	{
		String text = sandField.getText();
		Optional.ofNullable(efficiency)
			.ifPresent(efficiency1 -> efficiency1.setEfficiency(GrainSizeGroup.SAND, text));
	}

	private void saveGravel()
	{
		String text = gravelField.getText();
		Optional.ofNullable(efficiency)
			.ifPresent(efficiency1 -> efficiency1.setEfficiency(GrainSizeGroup.GRAVEL, text));
	}

	private void saveCobble()
	{
		String text = cobbleField.getText();
		Optional.ofNullable(efficiency)
			.ifPresent(efficiency1 -> efficiency1.setEfficiency(GrainSizeGroup.COBBLE, text));
	}

	private void saveBoulder()
	{
		String text = boulderField.getText();
		Optional.ofNullable(efficiency)
			.ifPresent(efficiency1 -> efficiency1.setEfficiency(GrainSizeGroup.BOULDER, text));
	}

	@Override
	public boolean isModified()
	{
		// Every built field is asked before the results are combined.
		boolean clayModified = clayField.isModified();
		boolean siltModified = siltField.isModified();
		boolean sandModified = sandField.isModified();
		boolean gravelModified = gravelField.isModified();
		// cobble and boulder fields exist only for a sediment gradation
		boolean cobbleModified = cobbleField != null && cobbleField.isModified();
		boolean boulderModified = boulderField != null && boulderField.isModified();
		return clayModified
			|| siltModified
			|| sandModified
			|| gravelModified
			|| cobbleModified
			|| boulderModified;
	}
}
