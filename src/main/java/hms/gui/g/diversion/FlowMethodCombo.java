/*
 * Combo offering the six diversion flow methods by display name, in the order methodOptions lists
 * them. getSelectedMethod maps the chosen name back with DiversionType.fromDisplayName and gives
 * NONE when nothing is selected.
 */
package hms.gui.g.diversion;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.diverter.DiversionType;

import java.util.List;
import java.util.stream.Collectors;

class FlowMethodCombo extends SelectableComboBox<String> {

	public FlowMethodCombo() {
		super();
		setItems(
				methodOptions()
						.stream()
						.map(DiversionType::getDisplayName)
						.collect(Collectors.toList()));
	}

	private List<DiversionType> methodOptions() {
		return List.of(
				DiversionType.NONE,
				DiversionType.CONSTANT,
				DiversionType.INFLOW_DIVERSION,
				DiversionType.LATERAL_WEIR,
				DiversionType.PUMP,
				DiversionType.SPECIFIED);
	}

	public DiversionType getSelectedMethod() {
		String selection = getSelection();
		return selection == null
				? DiversionType.NONE
				: DiversionType.fromDisplayName(selection);
	}
}
