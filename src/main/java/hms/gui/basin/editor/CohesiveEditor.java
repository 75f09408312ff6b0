/*
 * Edits a sediment's cohesive transport method through a selector row, followed by the rows of a
 * fall-velocity sub-editor matched to the current transport data. Picking a method writes it to
 * the model at once and replaces the sub-editor with one built for the new data. It then fires a
 * Refresh property change so the owner collects the components again. For this reason apply only
 * pushes the sub-editor's values, and dispose releases the current sub-editor.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.gui.combo.TextCellEditor;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.model.basin.sediment.CohesiveSediment;
import hms.model.basin.erosion.SedimentTransportMethod;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class CohesiveEditor implements ComponentEditor, Applyable, PropertyChangeSource, Reloadable, Disposable {

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private final CohesiveSediment basin;

	private FormLabel headerLabel;
	private TextCellEditor cohesiveField;
	/**
	 * Replaced on each method change; it is non-null after construction, because
	 * FallVelocityEditor.create always returns a new editor.
	 */
	private FallVelocityEditor fallVelocityEditor;

	public CohesiveEditor(CohesiveSediment basin) {
		this.basin = basin;
		initComponents();
	}

	@Override
	public void dispose() {
		fallVelocityEditor.dispose();
	}

	private void initComponents() {
		buildFields();
		rebuildFallVelocity();
	}

	private void buildFields() {
		this.headerLabel = new FormLabel(Messages.getString("BasinSed_Cohesive_L")); //$NON-NLS-1$
		this.headerLabel.setToolTipText(Messages.getString("BasinSed_Cohesive_TT")); //$NON-NLS-1$
		this.cohesiveField = new TextCellEditor();
		updateCohesive();
		// The method is stored before the rebuild, so rebuildFallVelocity reads basin.getData()
		// after setCohesiveMethod has run.
		cohesiveField.addActionListener(e -> {
			applyCohesive();
			rebuildFallVelocity();
			fireRefresh();
		});
	}

	@Override
	public void reload() {
		updateCohesive();
	}

	private void updateCohesive() {
		String name = basin.getData().getTransportMethod().getName();
		this.cohesiveField.setValue(name);
	}

	private void rebuildFallVelocity() {
		// The old sub-editor is disposed so whatever it attached is released before the reference
		// is replaced; on the first call there is none yet.
		if (fallVelocityEditor != null) {
			fallVelocityEditor.dispose();
		}
		this.fallVelocityEditor = FallVelocityEditor.create(basin.getData());
		fireRefresh();
	}

	@Override
	public Component[] getComponents() {
		List<Component> list = new ArrayList<Component>();
		list.addAll(List.of(getHeaderComponents()));
		list.addAll(List.of(fallVelocityEditor.getComponents()));
		return list.toArray(i -> new Component[i]);
	}

	private Component[] getHeaderComponents() {
		return new Component[] { //
				this.headerLabel, //
				this.cohesiveField, //
				FormGridLayout.createSpacer() };
	}

	@Override
	public boolean isModified() {
		return cohesiveField.isModified() || fallVelocityEditor.isModified();
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	private void fireRefresh() {
		// Because both values are null, PropertyChangeSupport never drops the event as unchanged,
		// so every call reaches the listeners.
		changeSupport.firePropertyChange("Refresh", null, null);
	}

	@Override
	public void apply() {
		fallVelocityEditor.apply();
	}

	private void applyCohesive() {
		SedimentTransportMethod method = SedimentTransportMethod.fromName(cohesiveField.getValue());
		basin.setCohesiveMethod(method);
	}

}
