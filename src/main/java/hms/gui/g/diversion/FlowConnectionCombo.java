/*
 * Combo listing the basin elements this diversion can send diverted flow to, sorted by name with a
 * no-connection entry first. getSelectedFlow and getSelection turn that entry, or no selection,
 * into an empty string, which ElementDiversionPanel treats as no target.
 */
package hms.gui.g.diversion;

import hms.Messages;
import hms.gui.widgets.SelectableComboBox;
import hms.model.basin.BasinElement;
import hms.model.basin.Diversion;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataPaths;
import hms.model.project.ElementType;

import java.util.List;
import java.util.Vector;

class FlowConnectionCombo extends SelectableComboBox {

	private final Diversion diversion;

	FlowConnectionCombo(Diversion div) {
		super();
		this.diversion = div;
		setItems(flowOptions());
	}

	/**
	 * Because && binds tighter than ||, the transform test applies only to subbasins, and the
	 * Subbasin cast is reached only for them; sources are skipped whatever their transform.
	 */
	@SuppressWarnings("unchecked")
	private List<String> flowOptions() {
		// all elements of the basin
		List<BasinElement> routables = diversion
				.getBasinModel()
				.getElements(ElementType.UNSPECIFIED);
		List<String> elements = new Vector<>();
		for (var e : routables) {
			// skips linked elements, the downstream element, sources and subbasins not using kinematic wave
			if (diversion.isUpstream(e.getName())
					|| e.equals(diversion.getDownstream())
					|| e.getElementType().equals(ElementType.SOURCE)
					|| e.getElementType().equals(ElementType.SUBBASIN)
							&& !((Subbasin) e)
									.getTransformMethod()
									.equals(TransformMethod.KINEMATIC_WAVE)) {
				continue;
			}
			elements.add(e.getName());
		}
		elements.sort(DataPaths.nameComparator());
		// Added after sorting so the no-connection entry stays first whatever the comparator does.
		elements.addFirst(
				Messages.getString("ElementDiversion_No_Connected_Flow"));
		return elements;
	}

	public String getSelectedFlow() {
		// Reads by index, so a selected index of -1 gives null here and then an empty result.
		var selection = (String) getItemAt(getSelectedIndex());
		return selection == null
				|| selection.equals(
						Messages.getString("ElementDiversion_No_Connected_Flow"))
								? ""
								: selection;
	}

	@Override
	public Object getSelection() {
		return getSelectedFlow();
	}
}
