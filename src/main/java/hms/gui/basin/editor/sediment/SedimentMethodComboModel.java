/*
 * Combo box of sediment method display names, limited to zero, efficiency and specified load, with
 * zero selected at the start.
 */
package hms.gui.basin.editor.sediment;

import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.diverter.SedimentMethod;

import java.util.List;
import java.util.stream.Collectors;

public class SedimentMethodComboModel extends SelectableComboBox<String>
{
	/*
	------------------------------------------------------------
	Constructor
	------------------------------------------------------------
	*/

	public SedimentMethodComboModel()
	{
		// The items keep the order that availableMethods gives.
		setItems(availableMethods().stream()
			.map(SedimentMethod::getDisplayName)
			.collect(Collectors.toList()));
		setCurrentItem(SedimentMethod.ZERO.getDisplayName());
	}

	/*
	------------------------------------------------------------
	Methods
	------------------------------------------------------------
	*/

	private List<SedimentMethod> availableMethods()
	{
		return List.of(
				SedimentMethod.ZERO,
				SedimentMethod.EFFICIENCY,
				SedimentMethod.SPECIFIED_LOAD);
	}

	public SedimentMethod getSelectedMethod()
	{
		final String name = getSelectedName();
		// No selection maps back to ZERO, the same method the constructor selects; any other name
		// goes through fromDisplayName.
		return name == null ? SedimentMethod.ZERO
				: SedimentMethod.fromDisplayName(name);
	}
}
