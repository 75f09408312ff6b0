/*
 * Edits the erosion transport's sediment transport method as one three-cell row: a label, a combo
 * listing every SedimentTransportMethod's display name, and a spacer. The constructor fills the
 * combo and then calls reload, which selects the method the model holds. apply writes the chosen
 * method back to the model.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.erosion.SedimentTransport;
import hms.model.basin.erosion.SedimentTransportMethod;
import hms.model.basin.sediment.ErosionTransport;

import java.awt.Component;
import java.util.Vector;

/**
 * One row choosing the element's sediment transport function.
 */
public class ErosionEditor extends ComponentEditorBase {

	private final ErosionTransport model;
	private final FormLabel transportLabel;
	private final SelectableComboBox<String> transportCombo;

	/**
	 * @param model the element's erosion transport
	 */
	public ErosionEditor(ErosionTransport model) {
		this.model = model;
		this.transportLabel = new FormLabel(Messages.getString("ReachSed_Transport_L"), true);
		transportLabel.setToolTipText(Messages.getString("ReachSed_Transport_TT"));
		Vector<String> names = new Vector<>();
		// The names are added in the enum's declaration order, so combo index i names
		// SedimentTransportMethod.values()[i], which apply relies on to map the selection back.
		for (SedimentTransportMethod method : SedimentTransportMethod.values()) {
			names.add(method.displayName());
		}
		this.transportCombo = new SelectableComboBox<>(names);
		reload();
	}

	/**
	 * Selects the transport function the model holds; none when it holds no sediment data.
	 */
	@Override
	public void reload() {
		SedimentTransport data = model.getSedimentData();
		// Missing sediment data and a null method both show as NONE, so the combo always has an
		// item selected.
		SedimentTransportMethod method = data == null || data.getTransportMethod() == null
				? SedimentTransportMethod.NONE : data.getTransportMethod();
		transportCombo.setCurrentItem(method.displayName());
	}

	@Override
	public Component[] getComponents() {
		return new Component[] {transportLabel, transportCombo, FormGridLayout.createSpacer()};
	}

	@Override
	public boolean isModified() {
		return transportCombo.isModified();
	}

	@Override
	public void apply() {
		if (!isModified()) {
			return;
		}
		// A negative index means nothing is selected, and then the model is left unchanged.
		int index = transportCombo.getSelectedIndex();
		if (index >= 0) {
			model.setTransportMethod(SedimentTransportMethod.values()[index]);
			// The stored choice becomes the combo's current item, the same item reload would
			// select.
			transportCombo.setCurrentItem(transportCombo.getSelectedItem());
		}
	}

	@Override
	public void dispose() {
	}
}
