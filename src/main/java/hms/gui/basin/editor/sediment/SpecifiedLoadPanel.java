/*
 * Edits a specified-load sediment method in two rows, each a label, a selector and a button: the
 * sediment load gage and the diameter-percent gradation curve. Two listeners keep the selectors
 * current, one on the method for the gage and one on its gradation curve for the curve name, and
 * dispose detaches both. reload selects the stored names, and apply writes the selected names
 * back, storing an empty string when nothing is selected.
 */
package hms.gui.basin.editor.sediment;

import hms.Messages;
import hms.gui.button.FactorButton;
import hms.gui.chooser.FlowGageChooser;
import hms.gui.combo.FlowGageField;
import hms.gui.combo.FunctionSelector;
import hms.gui.widgets.FormLabel;
import hms.model.basin.diverter.SedimentMethodListener;
import hms.model.basin.diverter.SpecifiedLoadSedimentMethod;
import hms.model.basin.erosion.LoadGradationListener;
import hms.model.data.grid.DataType;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

class SpecifiedLoadPanel extends SedimentMethodPanel
{
	/*
	------------------------------------------------------------
	Data Members
	------------------------------------------------------------
	*/

	private final SpecifiedLoadSedimentMethod model;
	private final SedimentMethodListener listener;
	private final LoadGradationListener tableListener;

	private FormLabel sedimentField;
	private FlowGageField sedimentGage;
	private FlowGageChooser sedimentButton;

	private FormLabel gradeField;
	private FunctionSelector gradeTable;
	private FactorButton gradeButton;

	/*
	------------------------------------------------------------
	Constructor
	------------------------------------------------------------
	*/

	SpecifiedLoadPanel(SpecifiedLoadSedimentMethod model)
	{
		super();
		this.model = model;
		// Both listeners are made before the widgets; the table listener reads the gradation
		// curve, so model has to be non-null here.
		this.listener = createDefault();
		tableListener = createTableListener();
		initComponents();
	}

	/*
	------------------------------------------------------------
	Methods
	------------------------------------------------------------
	*/

	private SedimentMethodListener createDefault()
	{return new SpecifiedLoadListener(this, model);}

	private LoadGradationListener createTableListener()
	{return new GradeCurveListener(this, model.getGradationCurve());}

	/**
	 * Detaches both listeners; without this the method and its curve keep calling this panel.
	 */
	@Override
	public void dispose()
	{
		if(listener != null)
			listener.detach();
		if(tableListener != null)
			tableListener.detach();
	}

	private void initComponents()
	{
		initSediment();
		initGrade();
	}

	private void initSediment()
	{
		sedimentField = new FormLabel(Messages.getString("DSD_SedGage_L"), true);
		sedimentField.setToolTipText(Messages.getString("DSD_SedGage_TT"));
		sedimentGage = new FlowGageField(GageType.SEDIMENT_LOAD);

		// The gage field gets its stored name before the FlowGageChooser button is built around
		// it.
		updateSediment();
		sedimentButton = new FlowGageChooser(sedimentGage);
		sedimentButton.setToolTipText(Messages.getString("DSD_SedGage_Button_TT"));
	}

	private void initGrade()
	{
		gradeField = new FormLabel(Messages.getString("DSD_GradeCurve_L"), true);
		gradeField.setToolTipText(Messages.getString("DSD_GradeCurve_TT"));
		gradeTable = new FunctionSelector(DataType.DIAMETER_PERCENT_TABLE);

		updateGrade();
		gradeButton = new FactorButton(gradeTable);
		gradeButton.setToolTipText(Messages.getString("DSD_GradeCurve_Button_TT"));
	}

	@Override
	public void reload()
	{
		updateSediment();
		updateGrade();
	}

	final void updateSediment()
	{
		// A null model selects the empty name.
		String text = Optional.ofNullable(model)
			.map(SpecifiedLoadSedimentMethod::getGageName).orElse("");
		sedimentGage.selectName(text);
	}

	final void updateGrade()
	{
		String text = Optional.ofNullable(model)
			.map(model1 -> model1.getGradationCurve().getCurveName()).orElse("");
		gradeTable.selectName(text);
	}

	@Override
	public Component[] getComponents()
	{
		List<Component> components = new ArrayList<>();
		components.addAll(List.of(sedimentRow()));
		components.addAll(List.of(gradeRow()));
		return components.toArray(Component[]::new);
	}

	/**
	 * Three cells per row, matching the label, field and filler rows of GradationPanel.
	 */
	private Component[] sedimentRow()
	{return new Component[] { sedimentField, sedimentGage, sedimentButton };}

	private Component[] gradeRow()
	{return new Component[] { gradeField, gradeTable, gradeButton };}

	@Override
	public void apply()
	{
		saveSediment();
		saveGrade();
	}

	private void saveSediment()
	{
		String text = sedimentGage.getSelectedName();
		// A null selection is stored as an empty name, e.g. getSelectedName returning null saves
		// "" as the gage name.
		Optional.ofNullable(model)
			.ifPresent(model1 -> model1.setGageName(text == null ? "" : text));
	}

	private void saveGrade()
	{
		String text = gradeTable.getSelectedName();
		// The curve name is set on the method's gradation curve object, not on the method itself.
		Optional.ofNullable(model)
			.ifPresent(model1 -> model1.getGradationCurve().setCurveName(text == null ? "" : text));
	}

	@Override
	public boolean isModified()
	{
		// Both selectors are asked before the results are combined.
		boolean sedimentModified = sedimentGage.isModified();
		boolean gradeModified = gradeTable.isModified();
		return sedimentModified || gradeModified;
	}
}
