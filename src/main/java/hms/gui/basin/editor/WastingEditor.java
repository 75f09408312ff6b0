/*
 * Edits the wasting transport's hindered settling method as one three-cell row: a label, a combo
 * listing every SettlingMethod's name, and a spacer. The constructor fills the combo and then
 * calls reload. apply writes the chosen method to the model.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.erosion.SettlingMethod;
import hms.model.basin.sediment.WastingTransport;

import java.awt.Component;
import java.util.Vector;

/**
 * One row choosing how the element computes hindered settling of its sediment.
 */
public class WastingEditor extends ElementEditorBase {

	private final WastingTransport model;
	private final FormLabel settlingLabel;
	private final SelectableComboBox<String> settlingCombo;

	/**
	 * @param model the element's wasting transport
	 */
	public WastingEditor(WastingTransport model) {
		this.model = model;
		this.settlingLabel = new FormLabel(Messages.getString("ReachSed_Settling_L"), true);
		settlingLabel.setToolTipText(Messages.getString("ReachSed_Settling_TT"));
		Vector<String> names = new Vector<>();
		// The names follow SettlingMethod.values() order, so the selected index maps straight back
		// to its enum constant in apply.
		for (SettlingMethod method : SettlingMethod.values()) {
			names.add(method.getName());
		}
		this.settlingCombo = new SelectableComboBox<>(names);
		reload();
	}

	/**
	 * Selects the settling method the model holds; the first when it holds none.
	 */
	@Override
	public void reload() {
		SettlingMethod method = model.getHinderedSettlingMethod();
		// A null method shows the first declared SettlingMethod; reload writes nothing to the
		// model.
		settlingCombo.setCurrentItem((method == null ? SettlingMethod.values()[0] : method).getName());
	}

	@Override
	public Component[] getComponents() {
		return new Component[] {settlingLabel, settlingCombo, FormGridLayout.createSpacer()};
	}

	@Override
	public boolean isModified() {
		return settlingCombo.isModified();
	}

	@Override
	public void apply() {
		// An unchanged combo returns here, so the model's setter runs only for an edited row, and
		// a negative index below also leaves the model as it is.
		if (!isModified()) {
			return;
		}
		int index = settlingCombo.getSelectedIndex();
		if (index >= 0) {
			model.setHinderedSettlingMethod(SettlingMethod.values()[index]);
			settlingCombo.setCurrentItem(settlingCombo.getSelectedItem());
		}
	}

	@Override
	public void dispose() {
	}
}
