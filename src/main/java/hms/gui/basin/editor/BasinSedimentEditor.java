/*
 * Builds a form of five label-and-input rows for a basin's sediment and keeps it in step with the
 * model: specific gravity, the clay, silt and sand weights, and the grade scale. The constructor
 * fetches the sediment specification from the basin settings and attaches two model listeners that
 * call back into the package-visible update methods. It then creates the widgets, filling each one
 * from the model as it is made. apply copies the entered texts back through the specification's
 * setters, shows a warning dialog for each one refused, and sets the grade scale on the basin.
 * dispose detaches both listeners.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.gui.combo.GradeScaleComboBox;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.BasinSedimentListener;
import hms.model.basin.BasinSedimentSettings;
import hms.model.basin.erosion.AguVersion;
import hms.model.basin.sediment.SedimentSpec;
import hms.model.basin.sediment.SedimentSpecListener;
import hms.model.basin.erosion.SoilProfile;
import hms.model.data.TextSize;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class BasinSedimentEditor implements ComponentEditor, Applyable, PropertyChangeSource, Reloadable,
		Disposable {

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/**
	 * Basin settings that supply the soil profile for the grade scale and receive the chosen grade
	 * version on apply.
	 */
	private final BasinSedimentSettings basin;
	/**
	 * Fetched once in the constructor; the weight listener and every update and setter use this
	 * same instance.
	 */
	private final SedimentSpec sediment;

	/**
	 * Attached to the models at construction and kept so dispose can detach them.
	 */
	private final BasinSedimentListener gradeListener;
	private final SedimentSpecListener weightListener;

	private FormLabel specGravityField;
	private ValueField specGravityInput;
	/**
	 * The clay, silt and sand labels are created empty; their update methods set US or SI wording
	 * from each value's unit system.
	 */
	private FormLabel clayWeightField;
	private ValueField clayWeightInput;
	private FormLabel siltWeightField;
	private ValueField siltWeightInput;
	private FormLabel sandWeightField;
	private ValueField sandWeightInput;
	private FormLabel gradeScaleField;
	private GradeScaleComboBox gradeScaleInput;

	public BasinSedimentEditor(BasinSedimentSettings basin) {
		this.basin = basin;
		this.sediment = this.basin.getSedimentSpec();

		this.gradeListener = createGradeListener();
		this.weightListener = createWeightListener();

		// Must run after sediment is assigned, because every init method fills its new widget from
		// it.
		initComponents();
	}

	private BasinSedimentListener createGradeListener() {
		return new BasinGradeListener(this, basin);
	}

	private SedimentSpecListener createWeightListener() {
		return new SedimentWeightListener(this, sediment);
	}

	@Override
	public void dispose() {
		gradeListener.detach();
		weightListener.detach();
	}

	/**
	 * Each init creates its label and input, then calls the matching update so the input shows the
	 * model's current value.
	 */
	private void initComponents() {
		initSpecGravity();
		initClayWeight();
		initSiltWeight();
		initSandWeight();
		initGradeScale();
	}

	private void initSpecGravity() {
		this.specGravityField = new FormLabel(Messages.getString("BasinSed_SpecGravity_L"), true); //$NON-NLS-1$
		this.specGravityField.setToolTipText(Messages.getString("BasinSed_SpecGravity_TT")); //$NON-NLS-1$

		this.specGravityInput = new ValueField(TextSize.DEFAULT.getFormat());
		updateSpecGravity();
	}

	private void initClayWeight() {
		this.clayWeightField = new FormLabel("", true); //$NON-NLS-1$
		this.clayWeightInput = new ValueField(TextSize.DEFAULT.getFormat());
		updateClayWeight();
	}

	private void initSiltWeight() {
		this.siltWeightField = new FormLabel("", true); //$NON-NLS-1$
		this.siltWeightInput = new ValueField(TextSize.DEFAULT.getFormat());
		updateSiltWeight();
	}

	private void initSandWeight() {
		this.sandWeightField = new FormLabel("", true); //$NON-NLS-1$
		this.sandWeightInput = new ValueField(TextSize.DEFAULT.getFormat());
		updateSandWeight();
	}

	private void initGradeScale() {
		this.gradeScaleField = new FormLabel(Messages.getString("BasinSed_GradeScale_L")); //$NON-NLS-1$
		this.gradeScaleField.setToolTipText(Messages.getString("BasinSed_GradeScale_TT")); //$NON-NLS-1$

		this.gradeScaleInput = new GradeScaleComboBox();
		updateGradeScale();
	}

	/**
	 * Rereads the four numeric values; the grade scale is refreshed only at construction and
	 * through the grade listener.
	 */
	@Override
	public void reload() {
		updateSpecGravity();
		updateClayWeight();
		updateSiltWeight();
		updateSandWeight();
	}

	/**
	 * Package-visible so the weight listener can call it; writes the value's text form into the
	 * input.
	 */
	final void updateSpecGravity() {
		ParameterValue value = sediment.getSpecGravity();
		this.specGravityInput.setFieldText(value.toString());
	}

	final void updateClayWeight() {
		String usLabel = Messages.getString("BasinSed_ClayWeight_US_L"); //$NON-NLS-1$
		String siLabel = Messages.getString("BasinSed_ClayWeight_SI_L"); //$NON-NLS-1$
		String usTooltip = Messages.getString("BasinSed_ClayWeight_US_TT"); //$NON-NLS-1$
		String siTooltip = Messages.getString("BasinSed_ClayWeight_SI_TT"); //$NON-NLS-1$

		ParameterValue value = sediment.getClay();
		// unit system 1 selects the US labels
		boolean usUnits = value.getUnitSystem() == 1;
		// For example, a value in unit system 1 gets the US label and tooltip, while any other
		// system, such as 0 or 2, gets the SI ones.
		this.clayWeightField.setLabelText(usUnits ? usLabel : siLabel);
		this.clayWeightField.setToolTipText(usUnits ? usTooltip : siTooltip);
		// The label also receives the raw number, alongside the text form shown in the input.
		this.clayWeightField.setValue(value.getValue());
		this.clayWeightInput.setFieldText(value.toString());
	}

	/**
	 * Same steps as updateClayWeight, using the silt value and its own message keys.
	 */
	final void updateSiltWeight() {
		String usLabel = Messages.getString("BasinSed_SiltWeight_US_L"); //$NON-NLS-1$
		String siLabel = Messages.getString("BasinSed_SiltWeight_SI_L"); //$NON-NLS-1$
		String usTooltip = Messages.getString("BasinSed_SiltWeight_US_TT"); //$NON-NLS-1$
		String siTooltip = Messages.getString("BasinSed_SiltWeight_SI_TT"); //$NON-NLS-1$

		ParameterValue value = sediment.getSilt();
		boolean usUnits = value.getUnitSystem() == 1;
		this.siltWeightField.setLabelText(usUnits ? usLabel : siLabel);
		this.siltWeightField.setToolTipText(usUnits ? usTooltip : siTooltip);
		this.siltWeightField.setValue(value.getValue());
		this.siltWeightInput.setFieldText(value.toString());
	}

	/**
	 * Same steps as updateClayWeight, using the sand value and its own message keys.
	 */
	final void updateSandWeight() {
		String usLabel = Messages.getString("BasinSed_SandWeight_US_L"); //$NON-NLS-1$
		String siLabel = Messages.getString("BasinSed_SandWeight_SI_L"); //$NON-NLS-1$
		String usTooltip = Messages.getString("BasinSed_SandWeight_US_TT"); //$NON-NLS-1$
		String siTooltip = Messages.getString("BasinSed_SandWeight_SI_TT"); //$NON-NLS-1$

		ParameterValue value = sediment.getSand();
		boolean usUnits = value.getUnitSystem() == 1;
		this.sandWeightField.setLabelText(usUnits ? usLabel : siLabel);
		this.sandWeightField.setToolTipText(usUnits ? usTooltip : siTooltip);
		this.sandWeightField.setValue(value.getValue());
		this.sandWeightInput.setFieldText(value.toString());
	}

	/**
	 * With no soil profile the combo shows SIMPLE_4's name; otherwise it shows the name of the
	 * profile's AguVersion.
	 */
	final void updateGradeScale() {
		SoilProfile profile = basin.getSoilProfile();
		AguVersion version = profile == null ? AguVersion.SIMPLE_4 : profile.getAguVersion();
		this.gradeScaleInput.setValue(version.getName());
	}

	@Override
	public Component[] getComponents() {
		// Concatenates five rows of three components each, 15 in all, in form order; each call
		// creates new spacer components.
		List<Component> list = new ArrayList<Component>();
		list.addAll(List.of(specGravityRow()));
		list.addAll(List.of(clayRow()));
		list.addAll(List.of(siltRow()));
		list.addAll(List.of(sandRow()));
		list.addAll(List.of(gradeScaleRow()));
		return list.toArray(i -> new Component[i]);
	}

	private Component[] specGravityRow() {
		return new Component[] { //
				this.specGravityField, //
				this.specGravityInput, //
				FormGridLayout.createSpacer() };
	}

	private Component[] clayRow() {
		return new Component[] { //
				this.clayWeightField, //
				this.clayWeightInput, //
				FormGridLayout.createSpacer() };
	}

	private Component[] siltRow() {
		return new Component[] { //
				this.siltWeightField, //
				this.siltWeightInput, //
				FormGridLayout.createSpacer() };
	}

	private Component[] sandRow() {
		return new Component[] { //
				this.sandWeightField, //
				this.sandWeightInput, //
				FormGridLayout.createSpacer() };
	}

	private Component[] gradeScaleRow() {
		return new Component[] { //
				this.gradeScaleField, //
				this.gradeScaleInput, //
				FormGridLayout.createSpacer() };
	}

	@Override
	public boolean isModified() {
		// Every input is queried, and the form counts as modified if any one of them reports a
		// change.
		boolean specGravityModified = specGravityInput.isModified();
		boolean clayModified = clayWeightInput.isModified();
		boolean siltModified = siltWeightInput.isModified();
		boolean sandModified = sandWeightInput.isModified();
		boolean gradeScaleModified = gradeScaleInput.isModified();
		return specGravityModified || clayModified || siltModified || sandModified || gradeScaleModified;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void apply() {
		// All texts are read before any setter runs, so a field rewritten by a change callback
		// during an earlier set still contributes the text that was entered.
		String specGravityText = specGravityInput.getText();
		String clayText = clayWeightInput.getText();
		String siltText = siltWeightInput.getText();
		String sandText = sandWeightInput.getText();
		String gradeScale = gradeScaleInput.getValue();

		setSpecGravity(specGravityText);
		setClayWeight(clayText);
		setSiltWeight(siltText);
		setSandWeight(sandText);
		setGradeScaleType(gradeScale);
	}

	/**
	 * Each setter hands the raw text to the specification and passes the returned status to
	 * refused.
	 */
	private void setSpecGravity(String s) {
		refused(sediment.setSpecGravity(s), specGravityField, specGravityInput, s);
	}

	private void setClayWeight(String s) {
		refused(sediment.setClay(s), clayWeightField, clayWeightInput, s);
	}

	private void setSiltWeight(String s) {
		refused(sediment.setSilt(s), siltWeightField, siltWeightInput, s);
	}

	private void setSandWeight(String s) {
		refused(sediment.setSand(s), sandWeightField, sandWeightInput, s);
	}

	/**
	 * Tells the user of a value the specification refused, text that is no number or a number
	 * out of the value's range, which keeps the value it had.
	 *
	 * @param status what the specification returned: 0 for a value it took
	 */
	private void refused(int status, FormLabel label, ValueField field, String text) {
		// Only a nonzero status shows a warning, anchored on the field, that reads the label text,
		// a colon and the rejected text; for example, label Clay and text x give Clay: x.
		if (status != 0) {
			JOptionPane.showMessageDialog(field, label.getText() + ": " + text, Messages.getString("CompEditor_Title"),
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Converts the combo's name back through AguVersion.fromString and stores it on the basin
	 * settings rather than on the sediment specification.
	 */
	private void setGradeScaleType(String s) {
		AguVersion version = AguVersion.fromString(s);
		basin.setAguVersion(version);
	}

}
