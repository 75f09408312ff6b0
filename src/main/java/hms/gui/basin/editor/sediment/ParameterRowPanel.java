package hms.gui.basin.editor.sediment;

import hms.Messages;
import hms.gui.button.FactorButton;
import hms.gui.combo.FunctionSelector;
import hms.gui.element.editors.ParameterRow;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.erosion.ErosionTotals;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JOptionPane;

/**
 * The method rows of an element's sediment tab, taken from the method's row in the global
 * parameter tables: a label, a field and a filler for each of the row's parameters, and for a
 * subbasin's erosion the gradation curve that splits its sediment into grain classes. The values
 * are written to the method when the tab is applied; a value the method refuses is reported, and
 * the method keeps its own.
 */
class ParameterRowPanel extends SedimentMethodPanel
{
	private final Supplier<ParameterRow> source;
	/** The gradation curve of a subbasin's erosion; null for a method without one. */
	private final ErosionTotals gradation;
	private ParameterRow row;
	private final List<FormLabel> labels = new ArrayList<>();
	private final List<ValueField> fields = new ArrayList<>();

	private FormLabel gradeField;
	private FunctionSelector gradeTable;
	private FactorButton gradeButton;

	/**
	 * @param source    makes the method's row afresh, as the method may have been replaced
	 * @param gradation the gradation curve of a subbasin's erosion, or null
	 */
	ParameterRowPanel(Supplier<ParameterRow> source, ErosionTotals gradation)
	{
		this.source = source;
		this.gradation = gradation;
		if(gradation != null)
		{
			gradeField = new FormLabel(Messages.getString("DSD_GradeCurve_L"), true);
			gradeField.setToolTipText(Messages.getString("DSD_GradeCurve_TT"));
			gradeTable = new FunctionSelector(DataType.DIAMETER_PERCENT_TABLE);
			gradeButton = new FactorButton(gradeTable);
			gradeButton.setToolTipText(Messages.getString("DSD_GradeCurve_Button_TT"));
		}
		reload();
	}

	@Override
	public void reload()
	{
		row = source.get();
		labels.clear();
		fields.clear();
		for(String name : row.getParameterNames())
		{
			labels.add(new FormLabel(name, true));
			ValueField field = new ValueField(10);
			field.setValue(row.getValue(name));
			fields.add(field);
		}
		if(gradation != null)
			gradeTable.selectName(gradation.getCurveName());
	}

	@Override
	public Component[] getComponents()
	{
		List<Component> cells = new ArrayList<>();
		for(int i = 0; i < fields.size(); i++)
			cells.addAll(List.of(labels.get(i), fields.get(i), FormGridLayout.filler()));
		if(gradation != null)
			cells.addAll(List.of(gradeField, gradeTable, gradeButton));
		return cells.toArray(Component[]::new);
	}

	@Override
	public boolean isModified()
	{
		return fields.stream().anyMatch(ValueField::isModified)
			|| gradation != null && gradeTable.isModified();
	}

	/**
	 * Writes the edited values to the method and the chosen gradation curve, reports each value
	 * the method refused, and shows the method's values again.
	 */
	@Override
	public void apply()
	{
		List<String> names = row.getParameterNames();
		for(int i = 0; i < fields.size(); i++)
			if(fields.get(i).isModified())
				row.setValue(names.get(i), fields.get(i).getText());
		row.compute();
		for(int i = 0; i < fields.size(); i++)
		{
			if(row.isModified(names.get(i)))
				JOptionPane.showMessageDialog(fields.get(i), labels.get(i).getText() + ": " + fields.get(i).getText(),
					Messages.getString("CompEditor_Title"), JOptionPane.WARNING_MESSAGE);
		}
		if(gradation != null && gradeTable.isModified())
		{
			String name = gradeTable.getSelectedName();
			gradation.setCurveName(name == null ? "" : name);
		}
		reload();
	}

	@Override
	public void dispose()
	{
		// The rows hold no listener of the method.
	}
}
