package hms.gui.basin.editor;

import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the editors of an element's wasting rows. It passes row changes on to the hosting
 * sediment editor.
 */
public abstract class ElementEditorBase
		implements
			ComponentEditor,
			Applyable,
			PropertyChangeSource,
			Reloadable,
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
	 * Tells the host to lay the rows out again. Both values are null, so the event is always
	 * delivered.
	 */
	void fireRefresh() {
		changeSupport.firePropertyChange("Refresh", null, null);
	}

	/**
	 * Editors without model values keep this: there is nothing to reload.
	 */
	@Override
	public void reload() {
	}
}
