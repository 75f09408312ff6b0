package hms.gui.basin.editor;

import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.model.basin.sediment.CohesiveModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the editors of an element's cohesive sediment rows. The models a subclass needs are
 * created in initModels, which the constructor calls once the cohesive model is set.
 */
public abstract class CohesiveEditorBase
		implements
			ComponentEditor,
			Applyable,
			PropertyChangeSource,
			Reloadable,
			Disposable {

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/** The cohesive model edited. */
	final CohesiveModel model;

	/**
	 * @param model the cohesive model edited
	 */
	CohesiveEditorBase(CohesiveModel model) {
		this.model = model;
		initModels();
	}

	/**
	 * Creates the listeners and sub-models the editor needs.
	 */
	abstract void initModels();

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
}
