/*
 * Base for fall-velocity sub-editors: it holds the property-change listener registry and chooses
 * the concrete editor for a transport model.
 */
package hms.gui.basin.editor;

import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.model.basin.erosion.SedimentTransport;
import hms.model.basin.erosion.CohesiveTransport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class FallVelocityEditor implements ComponentEditor, Applyable, PropertyChangeSource, Reloadable,
		Disposable {

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * A CohesiveTransport gets an ErosionDepositionEditor. Any other type, or null because
	 * instanceof is false for null, gets a NullFallVelocityEditor with no rows, so the result is
	 * never null.
	 */
	public static FallVelocityEditor create(SedimentTransport data) {
		if (data instanceof CohesiveTransport) {
			CohesiveTransport model = (CohesiveTransport) data;
			return new ErosionDepositionEditor(model);
		}
		return new NullFallVelocityEditor();
	}

}
