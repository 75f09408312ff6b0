/*
 * Edits four parameters of a cohesive transport as label-and-input rows: the shear threshold, the
 * erosion rate, and the mass erosion threshold and rate. The constructor attaches an
 * ErosionListener that calls the package-visible update methods whenever the model reports a
 * change. It then builds the widgets and fills each one from the model. apply reads all four texts
 * and passes them to the model's setters, and dispose detaches the listener.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.erosion.CohesiveTransport;
import hms.model.basin.erosion.CohesiveTransportListener;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class ErosionDepositionEditor extends FallVelocityEditor {

	/**
	 * The transport whose values are shown and set; the listener watches this same instance.
	 */
	private final CohesiveTransport model;
	/**
	 * Kept only so dispose can detach it from the model.
	 */
	private final CohesiveTransportListener erosionModel;

	/**
	 * Erosion threshold and rate map to the model's shear threshold and erosion rate; wasting
	 * threshold and rate map to its mass erosion threshold and rate.
	 */
	private FormLabel erosionThresholdField;
	private ValueField erosionThresholdInput;

	private FormLabel erosionRateField;
	private ValueField erosionRateInput;

	private FormLabel wastingThresholdField;
	private ValueField wastingThresholdInput;

	private FormLabel wastingRateField;
	private ValueField wastingRateInput;

	public ErosionDepositionEditor(CohesiveTransport model) {
		this.model = model;
		// model must be assigned before this line because the listener is built on it.
		this.erosionModel = createModelListener();
		initComponents();
	}

	private CohesiveTransportListener createModelListener() {
		return new ErosionListener(this, model);
	}

	@Override
	public void dispose() {
		erosionModel.detach();
	}

	/**
	 * Creates the rows in display order; each init fills its input from the model through the
	 * matching update method.
	 */
	private void initComponents() {
		initErosionThreshold();
		initErosionRate();
		initWastingThreshold();
		initWastingRate();
	}

	private void initErosionThreshold() {
		this.erosionThresholdField = new FormLabel(Messages.getString("BasinSed_ErosionThreshold_L")); //$NON-NLS-1$
		erosionThresholdField.setToolTipText(Messages.getString("BasinSed_ErosionThreshold_TT")); //$NON-NLS-1$
		this.erosionThresholdInput = new ValueField(TextSize.DEFAULT.getFormat());
		updateErosionThreshold();
	}

	private void initErosionRate() {
		this.erosionRateField = new FormLabel(Messages.getString("BasinSed_ErosionRate_L")); //$NON-NLS-1$
		erosionRateField.setToolTipText(Messages.getString("BasinSed_ErosionRate_TT")); //$NON-NLS-1$
		this.erosionRateInput = new ValueField(TextSize.DEFAULT.getFormat());
		updateErosionRate();
	}

	private void initWastingThreshold() {
		this.wastingThresholdField = new FormLabel(Messages.getString("BasinSed_WastingThreshold_L")); //$NON-NLS-1$
		this.wastingThresholdField.setToolTipText(Messages.getString("BasinSed_WastingThreshold_TT")); //$NON-NLS-1$
		this.wastingThresholdInput = new ValueField(TextSize.DEFAULT.getFormat());
		updateWastingThreshold();
	}

	private void initWastingRate() {
		this.wastingRateField = new FormLabel(Messages.getString("BasinSed_WastingRate_L")); //$NON-NLS-1$
		this.wastingRateField.setToolTipText(Messages.getString("BasinSed_WastingRate_TT")); //$NON-NLS-1$
		this.wastingRateInput = new ValueField(TextSize.DEFAULT.getFormat());
		updateWastingRate();
	}

	/**
	 * Rereads all four values from the model, the same set that ErosionListener.onTransportChanged
	 * refreshes.
	 */
	@Override
	public void reload() {
		updateErosionThreshold();
		updateErosionRate();
		updateWastingThreshold();
		updateWastingRate();
	}

	/**
	 * Pushes the shear threshold into the label as a number and into the input as text; the
	 * listener also calls it.
	 */
	final void updateErosionThreshold() {
		ParameterValue value = model.getShearThreshold();
		this.erosionThresholdField.setValue(value.getValue());
		this.erosionThresholdInput.setFieldText(value.toString());
	}

	/**
	 * Same as updateErosionThreshold, for the erosion rate.
	 */
	final void updateErosionRate() {
		ParameterValue value = model.getErosionRate();
		this.erosionRateField.setValue(value.getValue());
		this.erosionRateInput.setFieldText(value.toString());
	}

	/**
	 * Same as updateErosionThreshold, for the mass erosion threshold.
	 */
	final void updateWastingThreshold() {
		ParameterValue value = model.getMassErosionThreshold();
		this.wastingThresholdField.setValue(value.getValue());
		this.wastingThresholdInput.setFieldText(value.toString());
	}

	/**
	 * Same as updateErosionThreshold, for the mass erosion rate.
	 */
	final void updateWastingRate() {
		ParameterValue value = model.getMassErosionRate();
		this.wastingRateField.setValue(value.getValue());
		this.wastingRateInput.setFieldText(value.toString());
	}

	@Override
	public Component[] getComponents() {
		// Returns four rows of label, input and spacer, twelve components in display order; new
		// spacers are created on each call.
		List<Component> list = new ArrayList<Component>();
		list.addAll(List.of(getErosionComponents()));
		list.addAll(List.of(getErosionRateComponents()));
		list.addAll(List.of(getWastingComponents()));
		list.addAll(List.of(getWastingRateComponents()));
		return list.toArray(i -> new Component[i]);
	}

	private Component[] getErosionComponents() {
		return new Component[] { //
				this.erosionThresholdField, //
				this.erosionThresholdInput, //
				FormGridLayout.createSpacer() };
	}

	private Component[] getErosionRateComponents() {
		return new Component[] { //
				this.erosionRateField, //
				this.erosionRateInput, //
				FormGridLayout.createSpacer() };
	}

	private Component[] getWastingComponents() {
		return new Component[] { //
				this.wastingThresholdField, //
				this.wastingThresholdInput, //
				FormGridLayout.createSpacer() };
	}

	private Component[] getWastingRateComponents() {
		return new Component[] { //
				this.wastingRateField, //
				this.wastingRateInput, //
				FormGridLayout.createSpacer() };
	}

	@Override
	public boolean isModified() {
		// All four inputs are checked, and one changed input is enough to report the editor as
		// modified.
		boolean erosionThresholdModified = erosionThresholdInput.isModified();
		boolean erosionRateModified = erosionRateInput.isModified();
		boolean wastingThresholdModified = wastingThresholdInput.isModified();
		boolean wastingRateModified = wastingRateInput.isModified();
		return erosionThresholdModified || erosionRateModified || wastingThresholdModified || wastingRateModified;
	}

	@Override
	public void apply() {
		// All texts are read before any setter runs, so a field rewritten by a change callback
		// during an earlier set still contributes the text that was entered.
		String erosionThresholdText = erosionThresholdInput.getText();
		String erosionRateText = erosionRateInput.getText();
		String wastingThresholdText = wastingThresholdInput.getText();
		String wastingRateText = wastingRateInput.getText();

		setErosionThreshold(erosionThresholdText);
		setErosionRate(erosionRateText);
		setWastingThreshold(wastingThresholdText);
		setWastingRate(wastingRateText);
	}

	/**
	 * Each setter passes the raw text straight to the model setter for the same value.
	 */
	private void setErosionThreshold(String s) {
		model.setShearThreshold(s);
	}

	private void setErosionRate(String s) {
		model.setErosionRate(s);
	}

	private void setWastingThreshold(String s) {
		model.setMassErosionThreshold(s);
	}

	private void setWastingRate(String s) {
		model.setMassErosionRate(s);
	}

}
