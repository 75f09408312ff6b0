/*
 * Edits a reach's sediment settings as a three-column form, where each row is a label, an editor
 * and either a button or a filler. The constructor gathers the reach's settings, its erosion
 * totals, the basin's sediment properties and the shared paired data store, and attaches a
 * listener to each. It then builds every row, and each row's refresh method fills it from the
 * model. Model events come back through those listeners into the same refresh methods, while apply
 * writes the widgets into the settings and warns about values the settings refuse. The deposition
 * limit and temperature method combos fire a Refresh property change, and getComponents uses their
 * selections to decide which optional rows appear.
 */
package hms.gui.reachsed;

import hms.Icons;
import hms.Messages;
import hms.gui.ChartUtil;
import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.gui.button.FactorButton;
import hms.gui.combo.DepositionLimitComboBox;
import hms.gui.combo.ErosionLimitComboBox;
import hms.gui.combo.FlowGageField;
import hms.gui.combo.FunctionSelector;
import hms.gui.combo.TemperatureMethodComboBox;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.basin.ReachElement;
import hms.model.basin.SedimentProperties;
import hms.model.basin.SedimentPropertiesAdapter;
import hms.model.basin.erosion.ReachSedimentSettings;
import hms.model.basin.erosion.BasinSettingsAdapter;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.DepositionLimit;
import hms.model.basin.erosion.DepositionLimitType;
import hms.model.basin.erosion.ErosionLimitType;
import hms.model.basin.erosion.ErosionTotals;
import hms.model.basin.erosion.ErosionTotalsAdapter;
import hms.model.basin.erosion.PercentDepositionLimit;
import hms.model.basin.erosion.PercentDepositionLimitAdapter;
import hms.model.data.DataAdapter;
import hms.model.data.PairedDataStore;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.data.grid.DataType;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * The Class ReachSedPanel provides editing of the sediment properties of a reach.
 */
public class ReachSedPanel implements ComponentEditor, Applyable, PropertyChangeSource, Reloadable, Disposable {

	/**
	 * Carries the Refresh events fired by the deposition limit and temperature method combos.
	 * Because the old and new values are both null, the standard support does not treat them as
	 * equal and still delivers each event.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	/**
	 * The basin's sediment properties; they are watched only so that the deposition percent field
	 * is refreshed when their soil profile changes.
	 */
	private final SedimentProperties basin;
	/**
	 * Erosion totals taken from the reach at construction. The name listener stays on this object,
	 * while refreshGradeCurveName and saveGradeCurveName read the reach's current totals on each
	 * call.
	 */
	private final ErosionTotals sediment;
	private final ReachSedimentSettings reach;
	/**
	 * Shared paired data store. It is watched so that additions, removals and renames of grade
	 * table rows re-select the curve name.
	 */
	private final PairedDataStore dataSource;

	private final SedimentPropertiesAdapter basinListener;
	private final ErosionTotalsAdapter nameListener;
	private final BasinSettingsAdapter reachListener;
	private final DataAdapter tableListener;
	/**
	 * This field is not final because it follows the reach's deposition limit. It is null unless
	 * that limit is of the percent type, and refreshPercentListener replaces it whenever the limit
	 * changes.
	 */
	private PercentDepositionLimitAdapter percentListener;

	private FormLabel initGradeCurveLabel;

	private FunctionSelector gradeCurveTable;

	private FactorButton gradeCurveButton;

	private FormLabel erosionLimitLabel;

	private ErosionLimitComboBox erosionLimitCombo;

	private FormLabel depositionLimitLabel;

	private DepositionLimitComboBox depositionLimitCombo;

	private FormLabel tempMethodLabel;

	private TemperatureMethodComboBox tempMethodCombo;

	private FormLabel depositionPercentLabel;

	private ValueField depositionPercentField;

	private FormLabel tempAvgLabel;

	private ValueField tempAvgField;

	private FormLabel tempGageLabel;

	private FlowGageField gageChooserField;

	private JButton gageChooserButton;

	private FormLabel bedWidthLabel;

	private ValueField bedWidthField;

	private FormLabel bedDepthLabel;

	private ValueField bedDepthField;

	private FormLabel activeFactorLabel;

	private ValueField activeFactorField;

	/**
	 * These display strings come from the message bundle. The combos are told to select them, and
	 * getComponents and the save methods compare selections against them, so a combo must hold
	 * these exact texts.
	 */
	private static final String EROSION_LIMIT_NONE = Messages.getString("ReachSed_ErosionLimit_None");
	private static final String EROSION_LIMIT_LD_RATIO = Messages.getString("ReachSed_ErosionLimit_LDRatio");
	private static final String DEPOSITION_LIMIT_EFF_DEPTH = Messages.getString("ReachSed_DepositionLimit_EffDepth");
	private static final String DEPOSITION_LIMIT_NONE = Messages.getString("ReachSed_DepositionLimit_None");
	private static final String DEPOSITION_LIMIT_USER = Messages.getString("ReachSed_DepositionLimit_UserSpecified");
	private static final String TEMP_GAGE_NONE = Messages.getString("ReachSed_TempGage_None");
	private static final String TEMP_METHOD_AVERAGE = Messages.getString("ReachSed_TempMethod_Average");
	private static final String TEMP_METHOD_GAGE = Messages.getString("ReachSed_TempMethod_Gage");

	/**
	 * Instantiates a new sedimentation reach panel.
	 *
	 * @param element the reach element
	 */
	public ReachSedPanel(ReachElement element) {
		super();
		basin = element.getBasin().getSedimentProperties();
		reach = element.getSedimentSettings();
		sediment = reach.getErosionTotals();
		// The paired data store comes from a static accessor, not from the reach.
		dataSource = DataStore.getDataSource();

		// The listeners are created only after all four model references are set, because each
		// adapter is handed the object it watches.
		basinListener = createBasinListener();
		reachListener = createReachListener();
		nameListener = createNameListener();
		tableListener = createTableListener();

		// This attaches a percent listener only if the current deposition limit is of the percent
		// type.
		refreshPercentListener();

		// The widgets are built last. Each init method calls its refresh method, which needs both
		// its widget and the model references.
		initComponents();
	}

	private SedimentPropertiesAdapter createBasinListener() {
		return new SedimentBasinListener(this, basin);
	}

	private BasinSettingsAdapter createReachListener() {
		return new ReachListener(this, reach);
	}

	private ErosionTotalsAdapter createNameListener() {
		return new NameListener(this, sediment);
	}

	private DataAdapter createTableListener() {
		return new TableListener(this, dataSource);
	}

	/**
	 * Keeps at most one percent listener, bound to the reach's current deposition limit. The old
	 * listener is detached first, so a limit object that has been replaced no longer reports into
	 * this panel. The cast is guarded by the type check; for a limit of any other type the field
	 * is set to null, and dispose and this method both test for that.
	 */
	final void refreshPercentListener() {
		if (percentListener != null) {
			percentListener.detach();
		}

		DepositionLimit depositionLimit = reach.getDepositionLimit();
		if (depositionLimit.getType().equals(DepositionLimitType.PERCENT)) {
			PercentDepositionLimit percentLimit = (PercentDepositionLimit) depositionLimit;
			percentListener = new PercentListener(this, percentLimit);
		} else {
			percentListener = null;
		}
	}

	@Override
	public void dispose() {
		// Every listener built in the constructor is detached here, and the percent listener only
		// when one exists.
		basinListener.detach();
		reachListener.detach();
		nameListener.detach();
		tableListener.detach();
		if (percentListener != null) {
			percentListener.detach();
		}
	}

	/**
	 * The widgets are built in this order, but getComponents sets the order in which the rows are
	 * laid out.
	 */
	private void initComponents() {
		initGradeCurveRow();
		initErosionLimitRow();
		initTempMethodRow();
		initDepositionLimitRow();
		initTempGageRow();
		initTempAvgRow();
		initDepositionPercentRow();
		initBedWidthRow();
		initBedDepthRow();
		initActiveFactorRow();
	}

	private void initGradeCurveRow() {
		initGradeCurveLabel = new FormLabel(Messages.getString("ReachSed_InitGradeCurve_L"), true);
		initGradeCurveLabel.setToolTipText(Messages.getString("ReachSed_InitGradeCurve_TT"));

		// The selector lists diameter-percent tables, and the button is tied to it. The selected
		// name comes from the reach's erosion totals.
		gradeCurveTable = new FunctionSelector(DataType.DIAMETER_PERCENT_TABLE);
		gradeCurveButton = new FactorButton(gradeCurveTable);
		gradeCurveButton.setToolTipText(Messages.getString("ReachSed_InitGradeCurve_Button_TT"));

		refreshGradeCurveName();
	}

	private void initErosionLimitRow() {
		erosionLimitLabel = new FormLabel(Messages.getString("ReachSed_ErosionLimit_L"), false);
		erosionLimitLabel.setToolTipText(Messages.getString("ReachSed_ErosionLimit_TT"));

		erosionLimitCombo = new ErosionLimitComboBox();
		refreshErosionLimit();
	}

	private void initDepositionLimitRow() {
		depositionLimitLabel = new FormLabel(Messages.getString("ReachSed_DepositionLimit_L"), false);
		depositionLimitLabel.setToolTipText(Messages.getString("ReachSed_DepositionLimit_TT"));

		depositionLimitCombo = new DepositionLimitComboBox();
		refreshDepositionLimit();
		// The listener is added after the first refresh, so filling the combo from the model does
		// not fire Refresh. Later selections do notify property change listeners, and the rows
		// that getComponents returns depend on this combo's choice.
		depositionLimitCombo.addActionListener(e -> fireRefresh());
	}

	// Method source for temperature selection
	private void initTempMethodRow() {
		tempMethodLabel = new FormLabel(Messages.getString("ReachSed_TempMethod_L"), false);
		tempMethodLabel.setToolTipText(Messages.getString("ReachSed_TempMethod_TT"));

		tempMethodCombo = new TemperatureMethodComboBox();
		refreshTempMethod();
		// As with the deposition combo, the listener is added after the initial refresh. Whether
		// the gage row or the average row is shown depends on this selection.
		tempMethodCombo.addActionListener(e -> fireRefresh());
	}

	private void initTempGageRow() {
		tempGageLabel = new FormLabel(Messages.getString("ReachSed_TempGage_L"), false);
		tempGageLabel.setToolTipText(Messages.getString("ReachSed_TempGage_TT"));

		// The field offers only temperature gages, and the chooser button is sized to match it.
		gageChooserField = new FlowGageField(GageType.TEMPERATURE_GAGE);

		gageChooserButton = new JButton(Icons.getIcon("DIALOG_GageChooser"));
		gageChooserButton.setToolTipText(Messages.getString("ReachSed_TempGage_Chooser_TT"));
		ChartUtil.matchButtonSize(gageChooserButton, gageChooserField);

		refreshTempGage();
	}

	// Average temperature
	private void initTempAvgRow() {
		tempAvgLabel = new FormLabel(Messages.getString("ReachSed_TempAvg_L"), true);
		tempAvgLabel.setToolTipText(Messages.getString("ReachSed_TempAvg_TT"));

		tempAvgField = new ValueField(TextSize.DEFAULT.getFormat());
		refreshTempAvg();
	}

	private void initDepositionPercentRow() {
		depositionPercentLabel = new FormLabel(Messages.getString("ReachSed_DepositionLimit_Percent_L"), true);
		depositionPercentLabel.setToolTipText(Messages.getString("ReachSed_DepositionLimit_Percent_TT"));

		depositionPercentField = new ValueField(TextSize.DEFAULT.getFormat());
		refreshDepositionPercent();
	}

	private void initBedWidthRow() {
		bedWidthLabel = new FormLabel(Messages.getString("ReachSed_BedWidth_L"), true);
		bedWidthLabel.setToolTipText(Messages.getString("ReachSed_BedWidth_TT"));

		bedWidthField = new ValueField(TextSize.DEFAULT.getFormat());
		refreshBedWidth();
	}

	private void initBedDepthRow() {
		bedDepthLabel = new FormLabel(Messages.getString("ReachSed_BedDepth_L"), true);
		bedDepthLabel.setToolTipText(Messages.getString("ReachSed_BedDepth_TT"));

		bedDepthField = new ValueField("", TextSize.DEFAULT.getFormat());
		refreshBedDepth();
	}

	private void initActiveFactorRow() {
		activeFactorLabel = new FormLabel(Messages.getString("ReachSed_ActiveFactor_L"), true);
		activeFactorLabel.setToolTipText(Messages.getString("ReachSed_ActiveFactor_TT"));

		activeFactorField = new ValueField("", TextSize.DEFAULT.getFormat());
		refreshActiveFactor();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reload() {
		if (reach == null) {
			return;
		}
		// Re-reads every row, including rows that are hidden now, so a row that getComponents adds
		// later already shows current values.
		refreshGradeCurveName();
		refreshErosionLimit();
		refreshTempMethod();
		refreshDepositionLimit();

		refreshTempGage();
		refreshTempAvg();

		refreshDepositionPercent();
		refreshBedWidth();
		refreshBedDepth();
		refreshActiveFactor();
	}

	/**
	 * Selects the name of the reach's current erosion totals. It runs at start, on reload, and
	 * from the name and table listeners, because a rename or a change to the tables can change
	 * what the selector can match.
	 */
	final void refreshGradeCurveName() {
		String name = reach.getErosionTotals().getName();
		gradeCurveTable.select(name);
	}

	/**
	 * Only the characteristic-length type and the none type map to combo entries. Any other type
	 * leaves the combo's selection as it was.
	 */
	final void refreshErosionLimit() {
		ErosionLimitType erosionType = reach.getErosionLimit().getType();
		if (erosionType.equals(ErosionLimitType.CHARACTERISTIC_LENGTH)) {
			erosionLimitCombo.select(EROSION_LIMIT_LD_RATIO);
		} else if (erosionType.equals(ErosionLimitType.NONE)) {
			erosionLimitCombo.select(EROSION_LIMIT_NONE);
		}
	}

	/**
	 * Fall velocity maps to the effective-depth entry, percent to the user-specified entry and
	 * none to the none entry. Any other type leaves the selection unchanged.
	 */
	final void refreshDepositionLimit() {
		DepositionLimitType depositionType = reach.getDepositionLimit().getType();
		if (depositionType.equals(DepositionLimitType.FALL_VELOCITY)) {
			depositionLimitCombo.select(DEPOSITION_LIMIT_EFF_DEPTH);
		} else if (depositionType.equals(DepositionLimitType.PERCENT)) {
			depositionLimitCombo.select(DEPOSITION_LIMIT_USER);
		} else if (depositionType.equals(DepositionLimitType.NONE)) {
			depositionLimitCombo.select(DEPOSITION_LIMIT_NONE);
		}
	}

	final void refreshTempMethod() {
		// The model's boolean gage flag picks one of the two method entries.
		String method = reach.isTemperatureFromGage() ? TEMP_METHOD_GAGE : TEMP_METHOD_AVERAGE;
		tempMethodCombo.select(method);
	}

	final void refreshTempGage() {
		if (!reach.isTemperatureFromGage()) {
			// If it's not this method, there's no particular gage
			gageChooserField.select(SelectableComboBox.NO_SELECTION);
			return;
		}
		// An empty gage name is shown as the none entry. For example, a reach that takes its
		// temperature from a gage but has an empty gage name selects TEMP_GAGE_NONE, while the
		// average method clears the field to NO_SELECTION.
		String gage = reach.getTemperatureGage();
		String gageName = gage.isEmpty() ? TEMP_GAGE_NONE : gage;

		gageChooserField.select(gageName);
	}

	/**
	 * The label shows the parameter's units and the field shows its text form. Bed width and bed
	 * depth follow the same pattern.
	 */
	final void refreshTempAvg() {
		String value = reach.getAverageTemperature().toString();
		String label = reach.getAverageTemperature().getUnits();
		tempAvgLabel.setUnits(label);
		tempAvgField.setValue(value);
	}

	/**
	 * One field stands for all grain size groups: it shows the clay fraction, and setAllFractions
	 * writes its text to every group. For any other limit type the field is blanked.
	 */
	final void refreshDepositionPercent() {
		DepositionLimit depositionLimit = reach.getDepositionLimit();
		if (depositionLimit.getType().equals(DepositionLimitType.PERCENT)) {
			String value = ((PercentDepositionLimit) depositionLimit).getFraction(GrainSizeGroup.CLAY).toString();
			depositionPercentField.setValue(value);
		} else {
			depositionPercentField.setValue("");
		}
	}

	final void refreshBedWidth() {
		String value = reach.getBedWidth().toString();
		String label = reach.getBedWidth().getUnits();
		bedWidthLabel.setUnits(label);
		bedWidthField.setValue(value);
	}

	final void refreshBedDepth() {
		String value = reach.getBedDepth().toString();
		String label = reach.getBedDepth().getUnits();
		bedDepthLabel.setUnits(label);
		bedDepthField.setValue(value);
	}

	/**
	 * The active factor has no units, so its label is not touched.
	 */
	final void refreshActiveFactor() {
		String value = reach.getActiveFactor().toString();
		activeFactorField.setValue(value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component[] getComponents() {
		// Each row has three components. Grade curve, erosion limit and deposition limit always
		// come first, and bed width, bed depth and active factor always come last. Between them,
		// the effective-depth limit adds the temperature method row plus either the gage row or
		// the average row, and the user-specified limit adds the percent row. For example,
		// effective depth with a gage gives 8 rows and 24 components, while the none limit gives 6
		// rows and 18 components.
		List<Component> list = new ArrayList<>();
		list.addAll(List.of(gradeCurveComponents()));
		list.addAll(List.of(erosionLimitComponents()));
		list.addAll(List.of(depositionLimitComponents()));

		// The layout follows the selections on screen, not the saved model, so unsaved choices
		// already shape it. Objects.equals accepts a null selection, and a null selection adds no
		// optional row.
		String depositionLimit = depositionLimitCombo.getSelectedValue();
		if (Objects.equals(depositionLimit, DEPOSITION_LIMIT_EFF_DEPTH)) {
			list.addAll(List.of(tempMethodComponents()));

			String tempMethod = tempMethodCombo.getSelectedValue();
			// If no temperature method is selected, neither the gage row nor the average row is
			// added.
			if (Objects.equals(tempMethod, TEMP_METHOD_GAGE)) {
				list.addAll(List.of(tempGageComponents()));
			} else if (Objects.equals(tempMethod, TEMP_METHOD_AVERAGE)) {
				list.addAll(List.of(tempAvgComponents()));
			}
		} else if (Objects.equals(depositionLimit, DEPOSITION_LIMIT_USER)) {
			list.addAll(List.of(depositionPercentComponents()));
		}

		list.addAll(List.of(bedWidthComponents()));
		list.addAll(List.of(bedDepthComponents()));
		list.addAll(List.of(activeFactorComponents()));

		return list.toArray(Component[]::new);
	}

	private Component[] gradeCurveComponents() {
		return new Component[] { initGradeCurveLabel, gradeCurveTable, gradeCurveButton };
	}

	private Component[] erosionLimitComponents() {
		// The filler keeps the third grid column occupied in rows that have no button.
		return new Component[] { erosionLimitLabel, erosionLimitCombo, FormGridLayout.createFiller() };
	}

	private Component[] depositionLimitComponents() {
		return new Component[] { depositionLimitLabel, depositionLimitCombo, FormGridLayout.createFiller() };
	}

	private Component[] tempMethodComponents() {
		return new Component[] { tempMethodLabel, tempMethodCombo, FormGridLayout.createFiller() };
	}

	private Component[] tempGageComponents() {
		return new Component[] { tempGageLabel, gageChooserField, gageChooserButton };
	}

	private Component[] tempAvgComponents() {
		return new Component[] { tempAvgLabel, tempAvgField, FormGridLayout.createFiller() };
	}

	private Component[] depositionPercentComponents() {
		return new Component[] { depositionPercentLabel, depositionPercentField, FormGridLayout.createFiller() };
	}

	private Component[] bedWidthComponents() {
		return new Component[] { bedWidthLabel, bedWidthField, FormGridLayout.createFiller() };
	}

	private Component[] bedDepthComponents() {
		return new Component[] { bedDepthLabel, bedDepthField, FormGridLayout.createFiller() };
	}

	private Component[] activeFactorComponents() {
		return new Component[] { activeFactorLabel, activeFactorField, FormGridLayout.createFiller() };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void apply() {
		// The deposition limit is saved before the temperature method, and its percent is saved
		// inside saveDepositionLimit. The gage and the average temperature are written only
		// through saveTempMethod, so only the value for the chosen method is saved.
		saveGradeCurveName();
		saveErosionLimit();
		saveDepositionLimit();
		saveTempMethod();

		saveBedWidth();
		saveBedDepth();
		saveActiveFactor();
	}

	private void saveGradeCurveName() {
		// When nothing is selected, an empty name is saved.
		String name = gradeCurveTable.getSelectedValue();
		String text = name == null ? "" : name;
		reach.getErosionTotals().setName(text);
	}

	private void saveErosionLimit() {
		// Any selection other than the EROSION_LIMIT_LD_RATIO entry, including no selection at
		// all, saves the none type.
		if (Objects.equals((String) erosionLimitCombo.getSelectedValue(), EROSION_LIMIT_LD_RATIO)) {
			reach.setErosionLimitType(ErosionLimitType.CHARACTERISTIC_LENGTH);
		} else {
			reach.setErosionLimitType(ErosionLimitType.NONE);
		}
	}

	private void saveDepositionLimit() {
		DepositionLimitType depositionType = DepositionLimitType.fromName(depositionLimitCombo.getSelectedValue());
		// Read before the new type is set: the reach's listener then blanks the field.
		String percent = depositionPercentField.getText();
		reach.setDepositionLimitType(depositionType);

		// The fractions are written only after the new type is set, because they go to the limit
		// object the reach holds after that call.
		if (depositionType.equals(DepositionLimitType.PERCENT)) {
			setAllFractions(percent);
		}
	}

	/**
	 * The reach's current limit is cast to a percent limit; this method is reached only after the
	 * percent type has been set. Only the clay call's status decides whether the warning is shown,
	 * and the same text is then passed to the other groups.
	 */
	private void setAllFractions(String fraction) {
		PercentDepositionLimit percentLimit = (PercentDepositionLimit) reach.getDepositionLimit();
		if (percentLimit == null) {
			return;
		}
		refused(percentLimit.setFraction(GrainSizeGroup.CLAY, fraction), depositionPercentLabel, depositionPercentField,
				fraction);
		percentLimit.setFraction(GrainSizeGroup.SILT, fraction);
		percentLimit.setFraction(GrainSizeGroup.SAND, fraction);
		percentLimit.setFraction(GrainSizeGroup.GRAVEL, fraction);
		percentLimit.setFraction(GrainSizeGroup.COBBLE, fraction);
		percentLimit.setFraction(GrainSizeGroup.BOULDER, fraction);
		percentLimit.setFraction(GrainSizeGroup.BOULDER, fraction);
	}

	private void saveTempMethod() {
		// With no selection nothing is saved, neither the gage flag, the gage nor the average.
		String method = tempMethodCombo.getSelectedValue();
		if (method == null) {
			return;
		}
		if (method.equals(TEMP_METHOD_AVERAGE)) {
			reach.setTemperatureFromGage(false);
			// The gage flag is cleared before the average is written, so even if the average is
			// refused the method still switches to average.
			refused(reach.setAverageTemperature(tempAvgField.getText()), tempAvgLabel, tempAvgField, tempAvgField.getText());
		} else if (method.equals(TEMP_METHOD_GAGE)) {
			reach.setTemperatureFromGage(true);
			String gage = gageChooserField.getSelectedValue();
			// When no gage is selected an empty name is saved, and refreshTempGage later shows it
			// as the none entry.
			String gageText = gage == null ? "" : gage;
			reach.setTemperatureGage(gageText);
		}
	}

	private void saveBedWidth() {
		// Each bed setter returns 0 when it accepts the text. The field's text is read again for
		// the warning message.
		refused(reach.setBedWidth(bedWidthField.getText()), bedWidthLabel, bedWidthField, bedWidthField.getText());
	}

	private void saveBedDepth() {
		refused(reach.setBedDepth(bedDepthField.getText()), bedDepthLabel, bedDepthField, bedDepthField.getText());
	}

	private void saveActiveFactor() {
		refused(reach.setActiveFactor(activeFactorField.getText()), activeFactorLabel, activeFactorField,
				activeFactorField.getText());
	}

	/**
	 * Tells the user of a value the reach's settings refused, text that is no number or a number
	 * out of the value's range, which keeps the value it had.
	 *
	 * @param status what the settings returned: 0 for a value they took
	 */
	private void refused(int status, FormLabel label, ValueField field, String text) {
		if (status != 0) {
			JOptionPane.showMessageDialog(field, label.getText() + ": " + text, Messages.getString("CompEditor_Title"),
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isModified() {
		// Widgets of hidden rows count too, so a value edited before its row was hidden still
		// marks the panel as modified.
		return gradeCurveTable.isModified() || erosionLimitCombo.isModified() || depositionLimitCombo.isModified()
				|| tempMethodCombo.isModified() || tempAvgField.isModified() || gageChooserField.isModified()
				|| depositionPercentField.isModified() || bedWidthField.isModified()
				|| bedDepthField.isModified() || activeFactorField.isModified();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	private void fireRefresh() {
		// The event has the name Refresh and carries no values; it only signals that the set of
		// rows may have changed.
		changeSupport.firePropertyChange("Refresh", null, null);
	}

}
