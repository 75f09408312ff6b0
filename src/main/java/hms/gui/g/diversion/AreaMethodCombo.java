/*
 * Combo offering the two area methods, NONE and SPECIFIED, by display name. getSelectedMethod maps
 * the chosen name back through AreaType.fromDisplayName and treats no selection as NONE.
 */
package hms.gui.g.diversion;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.diverter.AreaType;

import java.util.List;
import java.util.stream.Collectors;

class AreaMethodCombo extends SelectableComboBox<String> {
	
	public AreaMethodCombo() {
		super();
		setItems(
				methodOptions()
						.stream()
						.map(AreaType::getDisplayName)
						.collect(Collectors.toList()));
	}

	private List<AreaType> methodOptions() {
		return List.of(
				AreaType.NONE,
				AreaType.SPECIFIED
				);
	}

	public AreaType getSelectedMethod() {
		String selection = getSelection();
		return selection == null
				? AreaType.NONE
				: AreaType.fromDisplayName(selection);
	}
}
