/*
 * Interface for an element's sediment component editor, with a static factory that chooses the
 * editor from the element's class.
 */
package hms.gui.basin.editor;

import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.model.basin.BasinElement;
import hms.model.basin.Diversion;
import hms.model.basin.ReachElement;
import hms.model.basin.ReservoirElement;
import hms.model.basin.Subbasin;

public interface SedimentComponentsFactory extends ComponentEditor, Applyable, PropertyChangeSource, Reloadable,
		Disposable {

	/**
	 * The first matching check wins, in the order reach, subbasin, reservoir, diversion. Any other
	 * class throws IllegalArgumentException naming that class; a null element passes no check and
	 * throws NullPointerException when getClass is called.
	 */
	public static SedimentComponentsFactory create(BasinElement element) {

		if (element instanceof ReachElement) {
			ReachElement reach = (ReachElement) element;
			return BasinPanel.create(reach);
		}

		if (element instanceof Subbasin) {
			Subbasin subbasin = (Subbasin) element;
			return BasinPanel.create(subbasin);
		}

		if (element instanceof ReservoirElement) {
			ReservoirElement reservoir = (ReservoirElement) element;
			return ReservoirSedimentEditor.create(reservoir);
		}

		if (element instanceof Diversion) {
			Diversion diversion = (Diversion) element;
			return hms.gui.basin.editor.sediment.SedimentMethodPanel.create(diversion);
		}

		throw new IllegalArgumentException(
				"Unsupported element class for sediment components: " + element.getClass()); //$NON-NLS-1$
	}

}
