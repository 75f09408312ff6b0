/*
 * Form rows for choosing where gridded data comes from: an entry type, a file path with a chooser
 * button, and, for entry types that have one, a variable picked through a VariableChooser. The
 * widgets load from the DataReference's current source. Changing the entry type recomputes the
 * caption, file filter and fields and fires a "Refresh" event so the host can lay out again. apply
 * builds a RecordLocation from the widgets and stores it on the model, while a GridEditorBinding
 * keeps the widgets in step with the model's source changes until dispose detaches it.
 */
package hms.gui.g.grid;

import hms.Icons;
import hms.Messages;
import hms.gui.FileChooserButton;
import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.gui.chooser.VariableChooser;
import hms.gui.combo.EntryTypeCombo;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.form.PathField;
import hms.gui.widgets.ValueField;
import hms.model.data.TextSize;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid2.EntryType;
import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public final class GridEditor implements ComponentEditor, Applyable, PropertyChangeSource, Reloadable, Disposable {

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private final DataReference model;
	/**
	 * Attached to the model in the constructor before any widget exists, and detached in dispose.
	 */
	private final DataListenerBase binding;

	private final FormLabel entryTypeLabel;
	/**
	 * This field, pathField and variableCombo are package-visible so GridEditorBinding can push
	 * model values into them.
	 */
	final EntryTypeCombo entryTypeCombo;
	private final FormLabel pathLabel;
	final PathField pathField;
	private final FileChooserButton fileButton;
	private final FormLabel variableLabel;
	final ValueField variableCombo;
	private final VariableChooser variableChooser;

	public GridEditor(DataReference dgdm) {
		this.model = dgdm;
		binding = createBinding();
		entryTypeLabel = new FormLabel(Messages.getString("Grid_EntryType_L"));
		entryTypeCombo = new EntryTypeCombo(dgdm.getEntryTypes());
		pathLabel = new FormLabel(Messages.getString("Grid_PathToFile_L"), true);
		pathField = new PathField(TextSize.PATH.getValue());
		fileButton = new FileChooserButton(Icons.getIcon("DIALOG_OpenFile"));
		// The caption depends on the source's entry type and is empty for types other than the two
		// DSS types and NETCDF.
		variableLabel = new FormLabel(getEntryTypeLabel(dgdm.getDataSource().getEntryType()), true);
		variableCombo = new ValueField(TextSize.VARIABLE.getValue());
		variableChooser = new VariableChooser(variableCombo);
		initialize();
	}

	@Override
	public void dispose() {
		binding.detach();
	}

	private DataListenerBase createBinding() {
		return new GridEditorBinding(this, model);
	}

	private void initialize() {
		initEntryType();
		initPath();
		initVariable();
	}

	private void initEntryType() {
		entryTypeLabel.setToolTipText(Messages.getString("Grid_EntryType_TT"));
		entryTypeCombo.setEntryType(model.getDataSource().getEntryType());
		// The current path and variable are re-checked against the new type through
		// RecordLocation; if the result is not valid, both fields are cleared rather than carried
		// over.
		entryTypeCombo.addActionListener(e -> {
			var entryType = entryTypeCombo.getSelectedEntryType();
			variableLabel.setCaption(getEntryTypeLabel(entryType));
			variableLabel.setToolTipText(getEntryTypeTooltip(entryType));
			var source = RecordLocation.create(entryType, pathField.getPath(), variableCombo.getValue());
			var valid = source.isValid();
			pathField.setText(valid ? source.getPath() : "");
			variableCombo.setText(valid ? source.getVariable() : "");
			fileButton.setFileFilter(entryType.getFileFilter());
			variableChooser.setEntryType(entryType);
			// getComponents shows the variable row only when the selected type hasVariable, so the
			// host must re-read the components on this event.
			fireRefresh();
		});
	}

	private void initPath() {
		pathLabel.setToolTipText(Messages.getString("Grid_PathToFile_TT"));
		pathField.setPath(model.getDataSource().getPath());
		fileButton.setFileFilter(model.getDataSource().getEntryType().getFileFilter());
		fileButton.setTargetField(pathField);
		fileButton.addActionListener(e -> {
			fileButton.showDialog();
		});
	}

	private void initVariable() {
		variableLabel.setToolTipText(getEntryTypeTooltip(model.getDataSource().getEntryType()));
		variableCombo.setValue(model.getDataSource().getVariable());
		variableChooser.setEntryType(model.getDataSource().getEntryType());
		// Passes the path field's text as it is at click time, including a path that is typed but
		// not yet applied.
		variableChooser.addActionListener(
				e -> variableChooser.chooseVariable(pathField.getText()));
	}

	/**
	 * Shows the grid's current source again, dropping unapplied edits.
	 */
	@Override
	public void reload() {
		// Reuses the binding's handler with the model's current source, so reload and a model
		// change fill the fields the same way.
		binding.dataSourceChanged(model.getDataSource());
	}

	@Override
	public Component[] getComponents() {
		List<Component> list = new ArrayList<>();
		list.addAll(entryTypeComponents());
		list.addAll(pathComponents());
		if (entryTypeCombo.getSelectedEntryType().hasVariable()) {
			list.addAll(variableComponents());
		}
		return list.toArray(Component[]::new);
	}

	private List<Component> entryTypeComponents() {
		return List.of(entryTypeLabel, entryTypeCombo, FormGridLayout.filler());
	}

	private List<Component> pathComponents() {
		return List.of(pathLabel, pathField, fileButton);
	}

	private List<Component> variableComponents() {
		return List.of(variableLabel, variableCombo, variableChooser);
	}

	@Override
	public boolean isModified() {
		return entryTypeCombo.isModified()
				|| pathField.isPathModified()
				|| variableCombo.isModified();
	}

	@Override
	public void apply() {
		// Built from the raw texts of both fields; the variable text is passed even when the
		// selected type shows no variable row.
		var source = RecordLocation.create(
				entryTypeCombo.getSelectedEntryType(),
				pathField.getText(),
				variableCombo.getText());
		model.setDataSource(source);
	}

	public EntryType getEntryType() {
		return entryTypeCombo.getSelectedEntryType();
	}

	/* helpers */
	private static String getEntryTypeLabel(EntryType type) {
		String text;
		switch (type) {
		case EXTERNAL_DSS:
		case MODIFIABLE_DSS:
			text = Messages.getString("Grid_DssPath_L");
			break;
		case NETCDF:
			text = Messages.getString("Grid_NetcdfVariable_L");
			break;
		default:
			text = "";
			break;
		}
		return text;
	}

	/**
	 * Same mapping as getEntryTypeLabel, for tooltips.
	 */
	private static String getEntryTypeTooltip(EntryType type) {
		String text;
		switch (type) {
		case EXTERNAL_DSS:
		case MODIFIABLE_DSS:
			text = Messages.getString("Grid_DssPath_TT");
			break;
		case NETCDF:
			text = Messages.getString("Grid_NetcdfVariable_TT");
			break;
		default:
			text = "";
			break;
		}
		return text;
	}

	/* listener support */
	private void fireRefresh() {
		// Uses the property name "Refresh"; with both values null, PropertyChangeSupport always
		// delivers it.
		listeners.firePropertyChange("Refresh", null, null);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.addPropertyChangeListener(l);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener l) {
		listeners.removePropertyChangeListener(l);
	}
}
