/*
 * Builds and drives a Swing form for one variable of an optimization analysis: its target element
 * (or a subbasin zone, chosen by configuration, zone and zone objective), its parameter, initial
 * value, lock flag and bounds. The constructor picks the variable by a 1-based index, builds every
 * widget with defaults taken from the model, and then attaches listeners. Most combo action events
 * write the choice straight into the variable and then refresh the dependent widgets in a fixed
 * chain: parameter list, parameter selection, value fields, lock, then enabled state. apply()
 * writes all widgets at once. Many update methods take a flag: true changes widgets at once, while
 * false queues the change with invokeLater and checks disposed first. Special element entries are
 * shown wrapped in "--", and toElementKey maps display text back to model keys, so every test
 * against SUBBASIN_ZONE goes through it.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.Messages;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.gui.widgets.ValueField;
import hms.model.Project;
import hms.model.ModelElement;
import hms.model.UncertaintyParameter;
import hms.model.basin.Basin;
import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinSedimentListener;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneElement;
import hms.model.data.DataPaths;
import hms.model.data.TextSize;
import hms.model.objective.ObjectiveTarget;
import hms.model.optimization.OptimizationAnalysisListener;
import hms.model.optimization.OptimizationVariableListener;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationVariable;
import hms.model.optimization.ParameterKind;
import hms.model.project.ProjectListener;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The parameter panel for an optimization trial.
 */
@SuppressWarnings("unchecked")
public class OptimizationParamPanel extends BasinElementPanelBase implements ActionListener {
	/**
	 * Model key for the subbasin-zone option; the element combo shows it as "--" + key + "--", and
	 * toElementKey maps that text back to this key.
	 */
	private static final String SUBBASIN_ZONE = Messages.get("Optparam_SUBBASIN_ZONE");
	/**
	 * Display text for "nothing chosen"; it is the first entry of every combo list built here, and
	 * selections are compared against it.
	 */
	static final String NONE = Messages.get("OptimizationParam_None");
	protected Project project;
	protected OptimizationAnalysis analysis;
	/**
	 * 1-based position of the edited variable in the analysis variable list; the constructor reads
	 * element index - 1.
	 */
	protected int index;
	/**
	 * Null when the analysis has no variables. The constructor, initComponents and the now=true
	 * paths of the update methods check for null, while actionPerformed, apply and the deferred
	 * update paths read it directly, so they expect a variable to be present.
	 */
	protected OptimizationVariable variable;
	private JLabel trialNameLabel;
	protected JLabel trialNameValue;
	protected FormLabel elementLabel;
	protected SelectableComboBox<String> elementCombo;
	private FormLabel zoneConfigLabel;
	SelectableComboBox<String> zoneConfigCombo;
	/**
	 * While true, "zoneconfig" action events return at once; beginUpdate sets it around refilling
	 * the configuration list.
	 */
	boolean zoneEventsSuppressed;
	private FormLabel zoneLabel;
	SelectableComboBox<String> zoneCombo;
	private FormLabel zoneObjLabel;
	SelectableComboBox<String> zoneObjCombo;
	protected FormLabel parameterLabel;
	protected SelectableComboBox<String> parameterCombo;
	protected FormLabel initialLabel;
	protected ValueField initialField;
	protected FormLabel lockLabel;
	protected SelectableComboBox<String> lockCombo;
	protected FormLabel minLabel;
	protected ValueField minField;
	protected FormLabel maxLabel;
	protected ValueField maxField;
	/**
	 * Listener references are kept so dispose can detach them; apply replaces modelListener with a
	 * new instance each time it runs.
	 */
	private OptimizationVariableListener modelListener;
	private OptimizationAnalysisListener settingsListener;
	private BasinSedimentListener basinListener;
	private BasinModelAdapter basinAdapter;

	/**
	 * Constructor.
	 */
	public OptimizationParamPanel(Project project, OptimizationAnalysis analysis, int index) {
		super();
		this.project = project;
		this.analysis = analysis;
		this.index = index;
		// With no variables, variable stays null; otherwise index must lie in 1..size, or get
		// throws IndexOutOfBoundsException. For example, index 1 reads element 0.
		if (!this.analysis.getVariables().isEmpty()) {
			variable = this.analysis.getVariables().get(this.index - 1);
		}
		else {
			variable = null;
		}
		// Every widget field is assigned before any listener is attached, since the listeners are
		// given this panel.
		initComponents();
		createListeners();
	}

	private void createListeners() {
		// The analysis listener is always created; the variable, basin and basin-model listeners
		// exist only when there is a variable.
		settingsListener = new ForwardingPairListener(this, analysis);
		if (variable != null) {
			modelListener = new ModelChangeListener(this, variable);
			// A basin listener is added only when the variable names a subbasin configuration and
			// findBasin finds it; otherwise basinListener stays null, which dispose accepts.
			if (variable.getSubbasin() != null) {
				Basin basin = analysis.getBasin().findBasin(variable.getSubbasin());
				if (basin != null) {
					basinListener = new BasinSelectionSync(this, basin);
				}
			}
			basinAdapter = new BasinSelectionListener(this, analysis.getBasin());
		}
	}

	/**
	 * Determines if the panel has been modified.
	 * Only TRIAL_PARAMETER changes are checked; all other changes return false.
	 *
	 * @return true if a widget of this panel is modified, false otherwise.
	 */
	@Override
	public boolean hasChanges(NodeType event) {
		// Because && binds tighter than ||, the null check covers only elementCombo.isModified();
		// the other widgets are expected to exist, which holds once initComponents has run.
		if (event.equals(NodeType.TRIAL_PARAMETER)) {
			return (elementCombo != null && elementCombo.isModified() ||
				zoneConfigCombo.isModified() ||
				zoneCombo.isModified() ||
				zoneObjCombo.isModified() ||
				parameterCombo.isModified() ||
				initialField.isModified() ||
				lockCombo.isModified() ||
				minField.isModified() ||
				maxField.isModified());
		}
		else {
			return false;
		}
	}

	/**
	 * Removes references to allow this panel to be garbage collected after assigning new element.
	 */
	@Override
	public void dispose() {
		// Optional.ofNullable lets dispose run when some listeners were never created, for example
		// with no variable, where only settingsListener exists.
		Optional.ofNullable(settingsListener).ifPresent(ProjectListener::detach);
		Optional.ofNullable(modelListener).ifPresent(OptimizationVariableListener::detach);
		Optional.ofNullable(basinListener).ifPresent(BasinSedimentListener::detach);
		Optional.ofNullable(basinAdapter).ifPresent(BasinModelAdapter::detach);
		project = null;
		analysis = null;
		variable = null;
		// Runnables already queued with invokeLater may still run after this. The deferred updates
		// in updateComponents, updateEnabledState, updateElementSelection and of the parameter
		// selection test disposed and return without touching the widgets.
		disposed = true;
	}

	/**
	 * Initializes the components.
	 */
	public void initComponents() {
		// Bold copy of the panel font with the same name and size, used for the trial name label
		// and its value.
		Font boldFont = getFont();
		boldFont = new Font(boldFont.getName(), Font.BOLD, boldFont.getSize());

		trialNameLabel = new JLabel(Messages.get("OptimizationTrial_Name_L"));
		trialNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		trialNameLabel.setFont(boldFont);
		trialNameLabel.setToolTipText(Messages.get("OptimizationTrial_Name_TT"));
		trialNameValue = new JLabel(analysis.getTrialName());
		trialNameValue.setHorizontalAlignment(SwingConstants.LEADING);
		trialNameValue.setFont(boldFont);

		/* Basin model element */
		elementLabel = new FormLabel(Messages.get("OptimizationParam_Element_L"), false);
		elementLabel.setToolTipText(Messages.get("OptimizationParam_Element_TT"));
		// The element list is filled before its selection is set, so updateElementSelection can
		// pick among the display names.
		elementCombo = new SelectableComboBox<>(TextSize.ELEMENTS.getOptions());
		populateElementCombo();
		updateElementSelection(true);
		// The action listener is added only after the initial selection, so setting that selection
		// sends no "element" event to actionPerformed.
		elementCombo.setActionCommand("element");
		elementCombo.addActionListener(this);
		// Zone controls are created after the element selection, because createZoneControls fills
		// them only when that selection is the subbasin zone.
		createZoneControls();

		/* Parameter */
		parameterLabel = new FormLabel(Messages.get("OptimizationParam_Parameter_L"), false);
		parameterLabel.setToolTipText(Messages.get("OptimizationParam_Parameter_TT"));
		parameterCombo = new SelectableComboBox<>(TextSize.ELEMENTS.getOptions());
		// As with the element combo, the list and its default are set before the listener is
		// attached, so the initial choice raises no "parameter" event.
		populateParameterCombo();
		updateParameterDefaults(true);
		parameterCombo.setActionCommand("parameter");
		parameterCombo.addActionListener(this);

		/* Initial value */
		ParameterKind kind = ParameterKind.UNDEFINED;
		if (variable != null) {
			kind = variable.getKind();
		}
		String labelText;
		String label = Messages.get("OptimizationParam_Initial_L");
		String units;
		// Units come from the variable's uncertainty parameter. If the label text were "Initial"
		// and the units "mm", the result is "Initial (mm)"; with no or empty units a colon is
		// appended instead.
		if (!kind.equals(ParameterKind.UNDEFINED) && variable.getUncertainty() != null) {
			units = variable.getUncertainty().getUnits();
			if (units != null && units.length() > 0) {
				labelText = label.concat(" (" + units + ")");
			}
			else {
				labelText = label.concat(":");
			}
		}
		else {
			labelText = label.concat(":");
		}
		initialLabel = new FormLabel(labelText, true);
		initialLabel.setToolTipText(Messages.get("OptimizationParam_Initial_TT"));
		if (!kind.equals(ParameterKind.UNDEFINED)) {
			// Only a value whose isSet is true is shown; an unset value leaves the field empty.
			if (variable.getInitial().isSet()) {
				initialField = new ValueField(variable.getInitial().toString(), TextSize.VALUES.getOptions());
			}
			else {
				initialField = new ValueField("", TextSize.VALUES.getOptions());
			}
		}
		else {
			initialField = new ValueField("", TextSize.VALUES.getOptions());
		}

		/* Lock */
		lockLabel = new FormLabel(Messages.get("OptimizationParam_Lock_L"), false);
		lockLabel.setToolTipText(Messages.get("OptimizationParam_Lock_TT"));
		// The lock combo gets no action listener; its choice is read only by apply, and the update
		// methods only reset it.
		lockCombo = new SelectableComboBox<>(TextSize.ELEMENTS.getOptions());
		populateLockCombo();
		updateLockSelection(true);

		/* Minimum value */
		label = Messages.get("OptimizationParam_Min_L");
		// Same unit-label rule as the initial value, applied to the minimum.
		if (!kind.equals(ParameterKind.UNDEFINED) && variable.getUncertainty() != null) {
			units = variable.getUncertainty().getUnits();
			if (units != null && units.length() > 0) {
				labelText = label.concat(" (" + units + ")");
			}
			else {
				labelText = label.concat(":");
			}
		}
		else {
			labelText = label.concat(":");
		}
		minLabel = new FormLabel(labelText, true);
		minLabel.setToolTipText(Messages.get("OptimizationParam_Min_TT"));
		if (!kind.equals(ParameterKind.UNDEFINED)) {
			if (variable.getMinimum().isSet()) {
				minField = new ValueField(variable.getMinimum().toString(), TextSize.VALUES.getOptions());
			}
			else {
				minField = new ValueField("", TextSize.VALUES.getOptions());
			}
		}
		else {
			minField = new ValueField("", TextSize.VALUES.getOptions());
		}

		/* Maximum value */
		label = Messages.get("OptimizationParam_Max_L");
		// Same unit-label rule again, applied to the maximum.
		if (!kind.equals(ParameterKind.UNDEFINED) && variable.getUncertainty() != null) {
			units = variable.getUncertainty().getUnits();
			if (units != null && units.length() > 0) {
				labelText = label.concat(" (" + units + ")");
			}
			else {
				labelText = label.concat(":");
			}
		}
		else {
			labelText = label.concat(":");
		}
		maxLabel = new FormLabel(labelText, true);
		maxLabel.setToolTipText(Messages.get("OptimizationParam_Max_TT"));
		if (!kind.equals(ParameterKind.UNDEFINED)) {
			if (variable.getMaximum().isSet()) {
				maxField = new ValueField(variable.getMaximum().toString(), TextSize.VALUES.getOptions());
			}
			else {
				maxField = new ValueField("", TextSize.VALUES.getOptions());
			}
		}
		else {
			maxField = new ValueField("", TextSize.VALUES.getOptions());
		}

		// The trial name label and value take component slots 0 and 1; updateComponents and
		// rebuildComponents keep those two and replace everything after them.
		setLayout(createLayout());
		add(trialNameLabel);
		add(trialNameValue);
		// Construction runs with now=true so the layout and enabled flags are in place before the
		// panel is returned.
		updateComponents(true);
		updateEnabledState(true);
	}

	/**
	 * The layout settings are fixed and do not depend on the selected element, so the same grid
	 * serves both the basic and the zone component sets.
	 */
	private static FormGridLayout createLayout() {
		FormGridLayout layout = new FormGridLayout(10, 2);
		layout.setColumnWeight(0, 0.75);
		layout.setColumnWeight(1, 0.5);
		layout.setRowAlignment(0, FormGridLayout.LABEL_ALIGNMENT);
		layout.setRowAlignment(1, FormGridLayout.FIELD_ALIGNMENT);
		layout.setColumnAlignment(0, FormGridLayout.DEFAULT_ALIGNMENT);
		layout.setColumnAlignment(1, FormGridLayout.DEFAULT_ALIGNMENT);
		layout.setColumnAlignment(2, FormGridLayout.DEFAULT_ALIGNMENT);
		layout.setColumnAlignment(3, FormGridLayout.DEFAULT_ALIGNMENT);
		layout.setColumnAlignment(4, FormGridLayout.DEFAULT_ALIGNMENT);
		layout.setColumnAlignment(5, FormGridLayout.DEFAULT_ALIGNMENT);
		layout.setColumnAlignment(6, FormGridLayout.DEFAULT_ALIGNMENT);
		layout.setColumnAlignment(7, FormGridLayout.DEFAULT_ALIGNMENT);
		layout.setColumnAlignment(8, FormGridLayout.DEFAULT_ALIGNMENT);
		layout.setColumnAlignment(9, FormGridLayout.DEFAULT_ALIGNMENT);
		layout.setInsets(12, 4, 4, 4);
		layout.setRowGap(2);
		layout.setColumnGap(4);
		layout.setCellAlignment(0, 0, FormGridLayout.CELL_STYLE);
		layout.setCellAlignment(1, 0, FormGridLayout.CELL_STYLE);
		layout.setCellAlignment(2, 0, FormGridLayout.CELL_STYLE);
		layout.setCellAlignment(3, 0, FormGridLayout.CELL_STYLE);
		layout.setCellAlignment(4, 0, FormGridLayout.CELL_STYLE);
		layout.setCellAlignment(5, 0, FormGridLayout.CELL_STYLE);
		layout.setCellAlignment(6, 0, FormGridLayout.CELL_STYLE);
		layout.setCellAlignment(7, 0, FormGridLayout.CELL_STYLE);
		layout.setCellAlignment(8, 0, FormGridLayout.CELL_STYLE);
		layout.setCellAlignment(9, 0, FormGridLayout.CELL_STYLE);
		layout.setCellFill(0, 0, FormGridLayout.CELL_STYLE);
		layout.setRowWeight(0, 0.0);
		layout.setRowWeight(1, 1.0);
		return layout;
	}

	/**
	 * Replaces the components below the trial name with those for the selected element.
	 * @param now If true, update now
	 */
	protected void updateComponents(boolean now) {
		// With now=true the swap happens on the caller's thread. Removing from index 2 until only
		// two children remain keeps the trial name pair.
		if (now) {
			while (getComponentCount() > 2) {
				remove(2);
			}
			// String.valueOf turns a null selection into the text "null", which toElementKey
			// returns unchanged, so such a selection is not treated as the subbasin zone.
			if (toElementKey(String.valueOf(elementCombo.getSelectedItem())).compareTo(SUBBASIN_ZONE) == 0) {
				addComponents(getZoneComponents());
			}
			else {
				addComponents(getBasicComponents());
			}
		} else {
			// The deferred variant reads the element selection when the task runs, not when it is
			// queued, so it reflects any changes made in between.
			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					return;
				}
				while (getComponentCount() > 2) {
					remove(2);
				}
				if (toElementKey(String.valueOf(elementCombo.getSelectedItem())).compareTo(SUBBASIN_ZONE) == 0) {
					addComponents(getZoneComponents());
				}
				else {
					addComponents(getBasicComponents());
				}
			});
		}
	}

	/**
	 * Enables/disables widgets to sync with model.
	 * @param now If true, update now
	 */
	protected void updateEnabledState(boolean now) {
		if (now) {
			// When the optimization manager does not permit saving, every input is disabled.
			// Otherwise the element combo is enabled and the other widgets follow the current
			// selections.
			if (project.getOptimizationManager().savePermitted()) {
				elementCombo.setEnabled(true);
				String elementValue = String.valueOf(elementCombo.getSelectedItem());
				// The parameter choice is enabled unless the element is the NONE entry.
				parameterCombo.setEnabled(elementValue.compareTo(NONE) != 0);
				// With no parameter chosen there is nothing to edit, so the value fields and the
				// lock are disabled together.
				if (String.valueOf(parameterCombo.getSelectedItem()).compareTo(NONE) == 0) {
					initialField.setEnabled(false);
					lockCombo.setEnabled(false);
					minField.setEnabled(false);
					maxField.setEnabled(false);
				}
				else {
					initialField.setEnabled(true);
					lockCombo.setEnabled(true);
					minField.setEnabled(true);
					maxField.setEnabled(true);
				}
				// The three zone combos are enabled only while the element is the subbasin zone.
				if (toElementKey(elementValue).compareTo(SUBBASIN_ZONE) == 0) {
					zoneConfigCombo.setEnabled(true);
					zoneCombo.setEnabled(true);
					zoneObjCombo.setEnabled(true);
				}
				else {
					zoneConfigCombo.setEnabled(false);
					zoneCombo.setEnabled(false);
					zoneObjCombo.setEnabled(false);
				}
			}
			else {
				elementCombo.setEnabled(false);
				zoneConfigCombo.setEnabled(false);
				zoneCombo.setEnabled(false);
				zoneObjCombo.setEnabled(false);
				parameterCombo.setEnabled(false);
				initialField.setEnabled(false);
				lockCombo.setEnabled(false);
				minField.setEnabled(false);
				maxField.setEnabled(false);
			}
		} else {
			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					return;
				}
				if (project.getOptimizationManager().savePermitted()) {
					elementCombo.setEnabled(true);
					String elementValue = String.valueOf(elementCombo.getSelectedItem());
					parameterCombo.setEnabled(elementValue.compareTo(NONE) != 0);
					if (String.valueOf(parameterCombo.getSelectedItem()).compareTo(NONE) == 0) {
						initialField.setEnabled(false);
						lockCombo.setEnabled(false);
						minField.setEnabled(false);
						maxField.setEnabled(false);
					}
					else {
						initialField.setEnabled(true);
						lockCombo.setEnabled(true);
						minField.setEnabled(true);
						maxField.setEnabled(true);
					}
					if (toElementKey(elementValue).compareTo(SUBBASIN_ZONE) == 0) {
						zoneConfigCombo.setEnabled(true);
						zoneCombo.setEnabled(true);
						zoneObjCombo.setEnabled(true);
					}
					else {
						zoneConfigCombo.setEnabled(false);
						zoneCombo.setEnabled(false);
						zoneObjCombo.setEnabled(false);
					}
				}
				else {
					elementCombo.setEnabled(false);
					zoneConfigCombo.setEnabled(false);
					zoneCombo.setEnabled(false);
					zoneObjCombo.setEnabled(false);
					parameterCombo.setEnabled(false);
					initialField.setEnabled(false);
					lockCombo.setEnabled(false);
					minField.setEnabled(false);
					maxField.setEnabled(false);
				}
			});
		}
	}

	/**
	 * Populates the element combo box with appropriate element options.
	 */
	protected void populateElementCombo() {
		// Option names from the analysis are turned into display form, and NONE is put first, so
		// index 0 always means nothing chosen.
		List<String> names = analysis.getOptionNames();
		names = toDisplayNames(names);
		Vector<String> elements = new Vector<>(names);
		elements.addFirst(NONE);
		elementCombo.setModel(new DefaultComboBoxModel<>(elements));
	}

	/**
	 * Updates the element selection.
	 * @param now If true, update now
	 */
	protected void updateElementSelection(boolean now) {
		// Only the first objective term is consulted; an empty list is handled like a term without
		// an element name.
		List<ObjectiveTarget> targets = analysis.getObjectiveTerms();
		ObjectiveTarget target;
		if (targets.isEmpty()) {
			target = null;
		}
		else {
			target = targets.getFirst();
		}
		if (now) {
			String objElement = (target == null) ? null : target.getElementName();
			// The variable's element is shown only when the objective names an element. Otherwise
			// NONE becomes both the selection and the default, whatever the variable holds.
			if ((objElement != null) && !objElement.isEmpty()) {
				// A subbasin-zone variable shows the zone option instead of its stored element, so
				// it displays "--" + SUBBASIN_ZONE + "--".
				String varElement = (variable == null) ? null : (variable.isSubbasinZone()) ? SUBBASIN_ZONE : variable.getElement();
				if ((varElement != null) && !varElement.isEmpty()) {
					List<String> select = new ArrayList<>();
					select.add(varElement);
					select = toDisplayNames(select);
					String currentValue = String.valueOf(elementCombo.getSelectedItem());
					String newValue = select.get(0);
					// The selection is changed only when the DataPaths name comparator sees a
					// different name; the default is updated either way.
					if (!DataPaths.getNameComparator().equals(currentValue, newValue)) {
						elementCombo.setSelectedItem(select.get(0));
					}
					elementCombo.setDefaultValue(select.get(0));
				}
				else {
					elementCombo.setSelectedItem(NONE);
					elementCombo.setDefaultValue(NONE);
				}
			}
			else {
				elementCombo.setSelectedItem(NONE);
				elementCombo.setDefaultValue(NONE);
			}
		} else {
			// Both names are read on the calling thread before queuing, so the queued task uses
			// the state at the time of the call.
			String objElement = (target == null) ? null : target.getElementName();
			String varElement = (variable.isSubbasinZone()) ? SUBBASIN_ZONE : variable.getElement();
			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					return;
				}
				if ((objElement != null) && !objElement.isEmpty()) {
					if ((varElement != null) && !varElement.isEmpty()) {
						List<String> select = new ArrayList<>();
						select.add(varElement);
						select = toDisplayNames(select);
						String currentValue = String.valueOf(elementCombo.getSelectedItem());
						String newValue = select.get(0);
						if (!DataPaths.getNameComparator().equals(currentValue, newValue)) {
							elementCombo.setSelectedItem(select.get(0));
						}
						elementCombo.setDefaultValue(select.get(0));
					} else {
						elementCombo.setSelectedItem(NONE);
						elementCombo.setDefaultValue(NONE);
					}
				}
				else {
					elementCombo.setSelectedItem(NONE);
					elementCombo.setDefaultValue(NONE);
					// Only the deferred path shows the missing-objective dialog; during
					// construction the same case silently selects NONE.
					showMissingObjectiveMessage();
				}
			});
		}
	}

	private void showMissingObjectiveMessage() {
		JOptionPane.showMessageDialog(this,
			Messages.get("OptimizationParam_MissingObjective_Message"),
			Messages.get("OptimizationParam_MissingObjective_Title"), JOptionPane.ERROR_MESSAGE);
	}

	private void createZoneControls() {
		// config, zone, obj.
		zoneConfigLabel = new FormLabel(Messages.get("OptimizationParam_ZoneConfig_L"), false);
		zoneConfigLabel.setToolTipText(Messages.get("OptimizationParam_ZoneConfig_TT"));
		zoneConfigCombo = new SelectableComboBox<>();
		zoneLabel = new FormLabel(Messages.get("OptimizationParam_Zone_L"), false);
		zoneLabel.setToolTipText(Messages.get("OptimizationParam_Zone_TT"));
		zoneCombo = new SelectableComboBox<>();
		zoneObjLabel = new FormLabel(Messages.get("OptimizationParam_ZoneObj_L"), false);
		zoneObjLabel.setToolTipText(Messages.get("OptimizationParam_ZoneObj_TT"));
		zoneObjCombo = new SelectableComboBox<>();
		// The zone lists are filled only in subbasin-zone mode; otherwise they stay empty until
		// refreshZoneControls or beginUpdate fills them.
		if (toElementKey(String.valueOf(elementCombo.getSelectedItem())).compareTo(SUBBASIN_ZONE) == 0) {
			populateZoneConfigCombo();
			selectZoneConfig();
			populateZoneCombo();
			selectZone();
			populateZoneObjCombo();
			selectZoneObj();
		}
		// Listeners are attached after the lists are filled, so the initial selections raise no
		// events. zoneObjCombo gets no listener, and only apply reads it.
		zoneConfigCombo.setActionCommand("zoneconfig");
		zoneConfigCombo.addActionListener(this);
		zoneCombo.setActionCommand("zone");
		zoneCombo.addActionListener(this);
	}

	/**
	 * Fills the zone configuration list again as the basin model's configurations changed, with
	 * the zone events held back, so the list's new model does not count as a choice.
	 */
	void beginUpdate() {
		// The earlier flag is restored in finally, so a nested call keeps any outer suppression,
		// and an exception from the refill cannot leave zone events blocked.
		boolean quiet = zoneEventsSuppressed;
		zoneEventsSuppressed = true;
		try {
			populateZoneConfigCombo();
		} finally {
			zoneEventsSuppressed = quiet;
		}
	}

	final void populateZoneConfigCombo() {
		// Populate basins
		List<String> names = new ArrayList<>();
		names.add(NONE);
		// Configuration names follow NONE in the order the basin model returns them.
		names.addAll(analysis.getBasin().getBasins().stream().map(Basin::getName).toList());
		zoneConfigCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(names)));
	}

	private void selectZoneConfig() {
		// The stored subbasin name becomes both the selection and the default; a variable without
		// one falls back to NONE.
		if ((variable != null) && (variable.getSubbasin() != null)) {
			String value = variable.getSubbasin();
			if (String.valueOf(zoneConfigCombo.getSelectedItem()).compareTo(value) != 0) {
				zoneConfigCombo.setSelectedItem(value);
			}
			zoneConfigCombo.setDefaultValue(value);
		} else {
			zoneConfigCombo.setSelectedItem(NONE);
			zoneConfigCombo.setDefaultValue(NONE);
		}
	}

	/**
	 * Populates the zone combo box for the currently selected config.
	 */
	final void populateZoneCombo() {
		List<String> names = new ArrayList<>();
		names.add(NONE);
		String configName = String.valueOf(zoneConfigCombo.getSelectedItem());
		// When a configuration is chosen, its zone names follow NONE. The name came from the same
		// basin model's list, and findBasin's result is used without a null check.
		if (configName.compareTo(NONE) != 0) {
			Basin basin = analysis.getBasin().findBasin(configName);
			names.addAll(basin.getZoneElements().stream().map(ZoneElement::getName).toList());
		}
		zoneCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(names)));
	}

	private void selectZone() {
		if ((variable != null) && (variable.getZone() != null)) {
			String value = variable.getZone().getName();
			if (String.valueOf(zoneCombo.getSelectedItem()).compareTo(value) != 0) {
				zoneCombo.setSelectedItem(value);
			}
			zoneCombo.setDefaultValue(value);
		} else {
			zoneCombo.setSelectedItem(NONE);
			zoneCombo.setDefaultValue(NONE);
		}
	}

	/**
	 * Populates the zone objective combo box.
	 */
	private void populateZoneObjCombo() {
		BasinModel model = analysis.getBasin();
		List<String> names = new ArrayList<>();
		names.add(NONE);
		// distinct() drops repeated element names, so each objective element appears once after
		// NONE.
		List<? extends ModelElement> targets = analysis.getBasinElementsFor(model);
		names.addAll(targets.stream().map(ModelElement::getName).distinct().toList());
		zoneObjCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(names)));
	}

	private void selectZoneObj() {
		if ((variable != null) && (variable.getZoneObjective() != null)) {
			String value = variable.getZoneObjective();
			if (String.valueOf(zoneObjCombo.getSelectedItem()).compareTo(value) != 0) {
				zoneObjCombo.setSelectedItem(value);
			}
			zoneObjCombo.setDefaultValue(value);
		} else {
			zoneObjCombo.setSelectedItem(NONE);
			zoneObjCombo.setDefaultValue(NONE);
		}
	}

	/**
	 * Outside subbasin-zone mode the zone lists are left as they are.
	 */
	private void refreshZoneControls() {
		if (toElementKey(String.valueOf(elementCombo.getSelectedItem())).compareTo(SUBBASIN_ZONE) == 0) {
			populateZoneConfigCombo();
			selectZoneConfig();
			populateZoneCombo();
			selectZone();
			populateZoneObjCombo();
			selectZoneObj();
		}
	}

	/**
	 * Populates the parameter combo box based on the currently selected element.
	 */
	protected void populateParameterCombo() {
		List<String> values = new Vector<>();
		String modelName = analysis.getBasinModelName();
		String elementValue = String.valueOf(elementCombo.getSelectedItem());
		String elementName = toElementKey(elementValue);
		// With no basin model name, or an element key that is empty because NONE is chosen, the
		// list holds only NONE.
		if ((modelName != null) && !modelName.isEmpty() && !elementName.isEmpty()) {
			List<String> results;
			if (elementName.compareTo(SUBBASIN_ZONE) == 0) {
				results = getZoneElementNames();
			} else {
				results = analysis.getParameterValues(elementName);
			}
			values.addAll(results);
		}
		// The list is sorted before NONE is inserted, so NONE stays first whatever the sort order.
		// For example, [b, a] becomes [NONE, a, b].
		Collections.sort(values);
		values.add(0, NONE);
		parameterCombo.setModel(new DefaultComboBoxModel<>(values.toArray(String[]::new)));
	}

	private List<String> getZoneElementNames() {
		String configName = String.valueOf(zoneConfigCombo.getSelectedValue());
		String zoneName = String.valueOf(zoneCombo.getSelectedItem());
		// A NONE zone gives an empty list, so the parameter combo then offers only NONE.
		if (zoneName.equals(NONE)) {
			return Collections.emptyList();
		}
		BasinModel model = analysis.getBasin();
		// Parameters are collected from every zone member that is a Subbasin; members of other
		// types add nothing.
		ZoneElement zone = model.findBasin(configName).getZone(zoneName);
		List<UncertaintyParameter> globalParameters = new ArrayList<>();
		for (String elementName : zone.getZoneElements()) {
			ModelElement element = model.findElement(elementName);
			if (element instanceof Subbasin subbasin) {
				globalParameters.addAll(subbasin.getSubbasinElements());
			}
		}
		Set<String> parameterLabels = new HashSet<>(); // use a set to dedupe by parameter name
		for (UncertaintyParameter parameter : globalParameters) {
			parameterLabels.add(parameter.getLabel(true));
		}
		return parameterLabels.stream().toList();
	}

	/** Async method to populate the parameter combo box. */
	final void populateParameterComboLater() {
		// Queues only the refill; the parameter selection and default are not restored by this
		// call.
		SwingUtilities.invokeLater(this::populateParameterCombo);
	}

	/**
	 * Updates the parameter combo box selection from the data source.
	 * @param now If true, update now
	 */
	protected void updateParameterSelection(boolean now) {
		// The now=true path reads variable directly, so it expects one to be present. The
		// selection changes only when the text differs.
		if (now) {
			String newValue = variable.getParameterName();
			String oldValue = String.valueOf(parameterCombo.getSelectedItem());
			if ((newValue != null) && !newValue.isEmpty()) {
				if (oldValue.compareTo(newValue) != 0) {
					parameterCombo.setSelectedItem(newValue);
				}
			} else {
				if (oldValue.compareTo(NONE) != 0) {
					parameterCombo.setSelectedItem(NONE);
				}
			}
			// A selection whose text is empty is replaced by NONE.
			if (String.valueOf(parameterCombo.getSelectedItem()).isEmpty()) {
				parameterCombo.setSelectedItem(NONE);
			}
		} else {
			// The parameter name is read before queuing; the combo's current selection is read
			// only when the task runs.
			String newValue = variable.getParameterName();
			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					return;
				}
				String oldValue = String.valueOf(parameterCombo.getSelectedItem());
				if ((newValue != null) && !newValue.isEmpty()) {
					if (oldValue.compareTo(newValue) != 0) {
						parameterCombo.setSelectedItem(newValue);
					}
				} else {
					if (oldValue.compareTo(NONE) != 0) {
						parameterCombo.setSelectedItem(NONE);
					}
				}
				if (String.valueOf(parameterCombo.getSelectedItem()).isEmpty()) {
					parameterCombo.setSelectedItem(NONE);
				}
			});
		}
	}

	/**
	 * Updates the parameter combo box selection and sets defaults from the data source.
	 * @param now If true, update now
	 */
	protected void updateParameterDefaults(boolean now) {
		// Works like updateParameterSelection but also sets the default. Only the now=true path
		// accepts a null variable.
		if (now) {
			String newValue = (variable == null) ? null : variable.getParameterName();
			String oldValue = String.valueOf(parameterCombo.getSelectedItem());
			if ((newValue != null) && !newValue.isEmpty()) {
				if (oldValue.compareTo(newValue) != 0) {
					parameterCombo.setSelectedItem(newValue);
				}
				parameterCombo.setDefaultValue(newValue);
			} else {
				if (oldValue.compareTo(NONE) != 0) {
					parameterCombo.setSelectedItem(NONE);
				}
				parameterCombo.setDefaultValue(NONE);
			}
			if (String.valueOf(parameterCombo.getSelectedItem()).isEmpty()) {
				parameterCombo.setSelectedItem(NONE);
				parameterCombo.setDefaultValue(NONE);
			}
		} else {
			String newValue = variable.getParameterName();
			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					return;
				}
				String oldValue = String.valueOf(parameterCombo.getSelectedItem());
				if ((newValue != null) && !newValue.isEmpty()) {
					if (oldValue.compareTo(newValue) != 0) {
						parameterCombo.setSelectedItem(newValue);
					}
					parameterCombo.setDefaultValue(newValue);
				} else {
					if (oldValue.compareTo(NONE) != 0) {
						parameterCombo.setSelectedItem(NONE);
					}
					parameterCombo.setDefaultValue(NONE);
				}
				if (String.valueOf(parameterCombo.getSelectedItem()).isEmpty()) {
					parameterCombo.setSelectedItem(NONE);
					parameterCombo.setDefaultValue(NONE);
				}
			});
		}
	}

	/**
	 * Wraps the three special keys in "--" and leaves other names as they are. For example, ["A",
	 * SUBBASIN_ZONE] becomes ["A", "--" + SUBBASIN_ZONE + "--"].
	 */
	private List<String> toDisplayNames(List<String> names) {
		List<String> results = new ArrayList<>();
		for (String name : names) {
			if (name.equals(Messages.get("Optparam_ALL_SUBBASINS"))
					|| name.equals(Messages.get("Optparam_PRECIP_PARAMETERS"))
					|| name.equals(SUBBASIN_ZONE)) {
				results.add("--" + name + "--");
			} else {
				results.add(name);
			}
		}
		return results;
	}

	/**
	 * Reverses toDisplayNames by finding a special key at index 2, right after the leading "--".
	 * For example, "--" + SUBBASIN_ZONE + "--" gives SUBBASIN_ZONE.
	 */
	private String toElementKey(String element) {
		String name;
		if (element.indexOf(Messages.get("Optparam_ALL_SUBBASINS")) == 2) {
			name = Messages.get("Optparam_ALL_SUBBASINS");
		}
		else if (element.indexOf(Messages.get("Optparam_PRECIP_PARAMETERS")) == 2) {
			name = Messages.get("Optparam_PRECIP_PARAMETERS");
		}
		else if (element.indexOf(SUBBASIN_ZONE) == 2) {
			name = SUBBASIN_ZONE;
		}
		else if (element.equals(NONE)) {
			name = "";
		}
		else {
			name = element;
		}
		return name;
	}

	/**
	 * Populates the lock combo box with appropriate lock options.
	 */
	protected void populateLockCombo() {
		try {
			Vector<String> v = new Vector<>();
			v.add(Messages.get("OptimizationParam_Lock_Yes"));
			v.add(Messages.get("OptimizationParam_Lock_No"));
			// The two entries are ordered by the name comparator, so their order follows the
			// localized texts.
			Collections.sort(v, DataPaths.getNameComparator());
			lockCombo.setModel(new DefaultComboBoxModel<>(v));
		}
		catch (NullPointerException e) {
			// the model is left unchanged
		}
	}

	/**
	 * Updates the lock selection.
	 * @param now If true, update now
	 */
	protected void updateLockSelection(boolean now) {
		if (now) {
			// Locked variables select the yes entry; a missing or unlocked variable selects no.
			// Selection and default are set together.
			if ((variable != null) && variable.isLocked()) {
				lockCombo.setSelectedItem(Messages.get("OptimizationParam_Lock_Yes"));
				lockCombo.setDefaultValue(Messages.get("OptimizationParam_Lock_Yes"));
			} else {
				lockCombo.setSelectedItem(Messages.get("OptimizationParam_Lock_No"));
				lockCombo.setDefaultValue(Messages.get("OptimizationParam_Lock_No"));
			}
		} else {
			// The lock state is read now and handed to LockStateUpdate for the event thread.
			final boolean locked = variable.isLocked();
			SwingUtilities.invokeLater(new LockStateUpdate(this, locked));
		}
	}

	/**
	 * Applies the UI to the data source.
	 */
	@Override
	public boolean apply() {
		// The model listener is detached while the setters below run, so their changes are not
		// reported back through it; a new listener is attached at the end.
		Optional.ofNullable(modelListener).ifPresent(OptimizationVariableListener::detach);
		// apply always reports a change.
		boolean changed = true;
		String element = toElementKey(String.valueOf(elementCombo.getSelectedItem()));
		if (element.compareTo(NONE) == 0) {
			variable.setElement("", true);
			variable.setParameter("", true);
		} else if (element.compareTo(Messages.get("Optparam_ALL_SUBBASINS")) == 0) {
			variable.setElement(Messages.get("Optparam_ALL_SUBBASINS"), true);
			String parameter = String.valueOf(parameterCombo.getSelectedItem());
			if (parameter.compareTo(NONE) == 0) {
				variable.setParameter("", true);
			} else {
				variable.setParameter(parameter, true);
				String value = initialField.getText();
				if ((value != null) && !value.isEmpty()) {
					variable.setInitialValue(value);
				}
				String lock = String.valueOf(lockCombo.getSelectedItem());
				variable.setLocked(lock.compareTo(Messages.get("OptimizationParam_Lock_Yes")) == 0);
				String min = minField.getText();
				if ((min != null) && !min.isEmpty()) {
					variable.setMinimum(min);
				}
				String max = maxField.getText();
				if ((max != null) && !max.isEmpty()) {
					variable.setMaximum(max);
				}
			}
		} else if (element.compareTo(Messages.get("Optparam_PRECIP_PARAMETERS")) == 0) {
			variable.setElement(Messages.get("Optparam_PRECIP_PARAMETERS"), true);
			String parameter = String.valueOf(parameterCombo.getSelectedItem());
			if (parameter.compareTo(NONE) == 0) {
				variable.setParameter("", true);
			} else {
				variable.setParameter(parameter, true);
				String value = initialField.getText();
				if ((value != null) && !value.isEmpty()) {
					variable.setInitialValue(value);
				}
				String lock = String.valueOf(lockCombo.getSelectedItem());
				variable.setLocked(lock.compareTo(Messages.get("OptimizationParam_Lock_Yes")) == 0);
				String min = minField.getText();
				if ((min != null) && !min.isEmpty()) {
					variable.setMinimum(min);
				}
				String max = maxField.getText();
				if ((max != null) && !max.isEmpty()) {
					variable.setMaximum(max);
				}
			}
		} else if (element.compareTo(SUBBASIN_ZONE) == 0) {
			// A NONE configuration stores a null subbasin.
			String configName = String.valueOf(zoneConfigCombo.getSelectedItem());
			if (configName.compareTo(NONE) != 0) {
				variable.setSubbasin(configName);
			}
			else {
				variable.setSubbasin((String)null);
			}
			String zoneName = String.valueOf(zoneCombo.getSelectedItem());
			// A zone is stored only when both a configuration and a zone are chosen; the element
			// then becomes the key from toZoneKey.
			if ((configName.compareTo(NONE) != 0) && (zoneName.compareTo(NONE) != 0)) {
				String zoneKey = OptimizationVariable.toZoneKey(zoneName);
				variable.setElement(zoneKey, true);
				Basin basin = analysis.getBasin().findBasin(configName);
				ZoneElement zone = basin.getZone(zoneName);
				variable.setZone(zone);
			}
			else {
				variable.setZone((ZoneElement)null);
			}
			// The zone objective is stored separately; NONE clears it to null.
			String zoneObjName = String.valueOf(zoneObjCombo.getSelectedItem());
			if (zoneObjName.compareTo(NONE) != 0) {
				variable.setZoneObjective(zoneObjName);
			}
			else {
				variable.setZoneObjective((String)null);
			}

			String parameter = String.valueOf(parameterCombo.getSelectedItem());
			if (parameter.compareTo(NONE) == 0) {
				variable.setParameter("", true);
			} else {
				variable.setParameter(parameter, true);
				String value = String.valueOf(initialField.getText());
				if (!value.isEmpty()) {
					variable.setInitialValue(value);
				}
				String lock = String.valueOf(lockCombo.getSelectedItem());
				variable.setLocked(lock.compareTo(Messages.get("OptimizationParam_Lock_Yes")) == 0);
				String min = String.valueOf(minField.getText());
				if (!min.isEmpty()) {
					variable.setMinimum(min);
				}
				String max = String.valueOf(maxField.getText());
				if (!max.isEmpty()) {
					variable.setMaximum(max);
				}
			}
		} else {
			// Plain elements store the key as shown; the value fields follow the same non-empty
			// rule as the special branches.
			variable.setElement(element, true);
			String parameter = String.valueOf(parameterCombo.getSelectedItem());
			if (parameter.compareTo(NONE) == 0) {
				variable.setParameter("", true);
			} else {
				variable.setParameter(parameter, true);
				String value = initialField.getText();
				if ((value != null) && !value.isEmpty()) {
					variable.setInitialValue(value);
				}
				String lock = String.valueOf(lockCombo.getSelectedItem());
				variable.setLocked(lock.compareTo(Messages.get("OptimizationParam_Lock_Yes")) == 0);
				String min = minField.getText();
				if ((min != null) && !min.isEmpty()) {
					variable.setMinimum(min);
				}
				String max = maxField.getText();
				if ((max != null) && !max.isEmpty()) {
					variable.setMaximum(max);
				}
			}
		}
		// Leaving subbasin-zone mode clears both the zone and the zone objective, but only when a
		// zone was set.
		if ((element.compareTo(SUBBASIN_ZONE) != 0) && (variable.getZone() != null)) {
			variable.setZone((ZoneElement)null);
			variable.setZoneObjective((String)null);
		}
		modelListener = new ModelChangeListener(this, variable);
		return changed;
	}

	/**
	 * Responds to widget events within this panel.
	 * @param ae The ActionEvent that occurred.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		// An element change is written to the variable at once, and the parameter is cleared only
		// when the element differs from the stored one.
		if (ae.getActionCommand().compareTo("element") == 0) {
			String element = toElementKey(String.valueOf(elementCombo.getSelectedItem()));
			if (element.compareTo(NONE) == 0) {
				if (variable.getElement().compareTo("") != 0) {
					variable.setElement("", true);
					variable.setParameter("", true);
				}
			} else if (element.compareTo(SUBBASIN_ZONE) == 0) {
				// The zone lists are refilled first, so the zone read next comes from the new
				// list.
				refreshZoneControls();
				String zone = String.valueOf(zoneCombo.getSelectedItem());
				if (!DataPaths.getNameComparator().equals(variable.getElement(), zone)) {
					String zoneKey = OptimizationVariable.toZoneKey(zone);
					variable.setElement(zoneKey, true);
					variable.setParameter("", true);
				}
			} else if (!DataPaths.getNameComparator().equals(variable.getElement(), element)) {
				variable.setElement(element, true);
				variable.setParameter("", true);
			}
			// The layout is rebuilt before the parameter list is refilled for the new element. The
			// remaining widgets then follow the same order as in the other branches, ending with
			// the enabled state.
			rebuildComponents();
			populateParameterCombo();
			updateParameterSelection(true);
			updateInitialField(true);
			updateLockSelection(true);
			updateMinField(true);
			updateMaxField(true);
			updateEnabledState(true);
		}
		else if (ae.getActionCommand().compareTo("zoneconfig") == 0) {
			// Returns during beginUpdate, so giving the list a new model is not handled as a user
			// choice.
			if (zoneEventsSuppressed) {
				return;
			}
			// A new configuration changes the zone and parameter lists, but nothing is written to
			// the variable here; the subbasin is stored by apply.
			populateZoneCombo();
			populateParameterCombo();
			updateParameterSelection(true);
			updateInitialField(true);
			updateLockSelection(true);
			updateMinField(true);
			updateMaxField(true);
			updateEnabledState(true);
		}
		else if (ae.getActionCommand().compareTo("zone") == 0) {
			// A zone choice writes the element key and the zone to the variable at once. Choosing
			// NONE for either the configuration or the zone clears the zone.
			String configName = String.valueOf(zoneConfigCombo.getSelectedItem());
			String zoneName = String.valueOf(zoneCombo.getSelectedItem());
			if (!DataPaths.getNameComparator().equals(variable.getElement(), zoneName)) {
				String zoneKey = OptimizationVariable.toZoneKey(zoneName);
				variable.setElement(zoneKey, true);
			}
			if ((configName.compareTo(NONE) != 0) && (zoneName.compareTo(NONE) != 0)) {
				Basin basin = analysis.getBasin().findBasin(configName);
				ZoneElement zone = basin.getZone(zoneName);
				variable.setZone(zone);
			} else {
				variable.setZone((ZoneElement)null);
			}
			populateParameterCombo();
			updateParameterSelection(true);
			updateInitialField(true);
			updateLockSelection(true);
			updateMinField(true);
			updateMaxField(true);
			updateEnabledState(true);
		}
		else if (ae.getActionCommand().compareTo("parameter") == 0) {
			String parameter = String.valueOf(parameterCombo.getSelectedItem());
			if (parameter.compareTo(NONE) == 0) {
				variable.setParameter("", true);
			} else {
				variable.setParameter(parameter, true);
				// For a real parameter choice, the analysis applies storm-center coordinates to
				// the variable before the value fields are refreshed.
				analysis.applyStormCenterCoordinates(variable);
			}
			updateInitialField(true);
			updateLockSelection(true);
			updateMinField(true);
			updateMaxField(true);
			updateEnabledState(true);
		}
	}

	private void rebuildComponents() {
		// All children are removed, and the trial name pair is put back as slots 0 and 1.
		// revalidate and repaint are needed because the children change after the panel is shown.
		removeAll();
		add(trialNameLabel);
		add(trialNameValue);
		if (toElementKey(String.valueOf(elementCombo.getSelectedItem())).compareTo(SUBBASIN_ZONE) == 0) {
			addComponents(getZoneComponents());
		}
		else {
			addComponents(getBasicComponents());
		}
		revalidate();
		repaint();
	}

	private void addComponents(Component... components) {
		for (Component component : components) {
			add(component);
		}
	}

	/**
	 * The order of the pairs here sets their order in the form.
	 */
	private Component[] getBasicComponents() {
		List<Component> components = new ArrayList<>();
		Collections.addAll(components, new JComponent[] {elementLabel, elementCombo});
		Collections.addAll(components, new JComponent[] {parameterLabel, parameterCombo});
		Collections.addAll(components, new JComponent[] {initialLabel, initialField});
		Collections.addAll(components, new JComponent[] {lockLabel, lockCombo});
		Collections.addAll(components, new JComponent[] {minLabel, minField});
		Collections.addAll(components, new JComponent[] {maxLabel, maxField});
		return components.toArray(new Component[0]);
	}

	/**
	 * The three zone pairs sit between the element pair and the parameter pair.
	 */
	private Component[] getZoneComponents() {
		List<Component> components = new ArrayList<>();
		Collections.addAll(components, new JComponent[] {elementLabel, elementCombo});
		Collections.addAll(components, new JComponent[] {zoneConfigLabel, zoneConfigCombo});
		Collections.addAll(components, new JComponent[] {zoneLabel, zoneCombo});
		Collections.addAll(components, new JComponent[] {zoneObjLabel, zoneObjCombo});
		Collections.addAll(components, new JComponent[] {parameterLabel, parameterCombo});
		Collections.addAll(components, new JComponent[] {initialLabel, initialField});
		Collections.addAll(components, new JComponent[] {lockLabel, lockCombo});
		Collections.addAll(components, new JComponent[] {minLabel, minField});
		Collections.addAll(components, new JComponent[] {maxLabel, maxField});
		return components.toArray(new Component[0]);
	}

	/**
	 * Schedules a label update on the event dispatch thread.
	 * @param unit1 The first value.
	 * @param unit2 The second value.
	 */
	public void updateLabels(String unit1, String unit2) {
		// The two given values are handed to a LabelUpdate task that runs on the event dispatch
		// thread.
		SwingUtilities.invokeLater(new LabelUpdate(this, unit1, unit2));
	}

	/**
	 * Updates the panel components from the data source.
	 */
	@Override
	public void refresh() {
		// The deferred updates run in the order they are queued. refreshZoneControls runs at once
		// on the calling thread, so it acts before the queued element selection.
		updateElementSelection(false);
		refreshZoneControls();
		updateParameterDefaults(false);
		updateInitialField(false);
		updateLockSelection(false);
		updateMinField(false);
		updateMaxField(false);
	}

	/**
	 * Updates the initial value.
	 * @param now If true, update now
	 */
	protected void updateInitialField(boolean now) {
		ParameterKind kind = ParameterKind.UNDEFINED;
		if (variable != null) {
			kind = variable.getKind();
		}
		String labelText;
		String label = Messages.get("OptimizationParam_Initial_L");
		String units = "";
		String fieldText = "";
		// Units and the value are shown only when the kind is defined and the variable has a
		// non-empty element; otherwise the label ends with ":" and the field is cleared.
		if (!kind.equals(ParameterKind.UNDEFINED) && variable.getElement().length() > 0) {
			UncertaintyParameter parameter = variable.getUncertainty();
			if (parameter != null) {
				units = parameter.getUnits();
			}
			if (units != null && units.length() > 0) {
				labelText = label.concat(" (" + units + ")");
			}
			else {
				labelText = label.concat(":");
			}
			if (variable.getInitial().isSet()) {
				fieldText = variable.getInitial().toString();
			}
		}
		else {
			labelText = label.concat(":");
		}
		if (now) {
			initialLabel.setLabelText(labelText);
			initialField.setValueText(fieldText);
		} else {
			// The texts are worked out now and applied on the event thread by InitialUpdate.
			SwingUtilities.invokeLater(new InitialUpdate(this, labelText, fieldText));
		}
	}

	/**
	 * Updates the minimum value.
	 * @param now If true, update now
	 */
	protected void updateMinField(boolean now) {
		ParameterKind kind = ParameterKind.UNDEFINED;
		if (variable != null) {
			kind = variable.getKind();
		}
		String labelText;
		String label = Messages.get("OptimizationParam_Min_L");
		String units = "";
		String fieldText = "";
		if (!kind.equals(ParameterKind.UNDEFINED) && variable.getElement().length() > 0) {
			UncertaintyParameter parameter = variable.getUncertainty();
			if (parameter != null) {
				units = parameter.getUnits();
			}
			if (units != null && units.length() > 0) {
				labelText = label.concat(" (" + units + ")");
			}
			else {
				labelText = label.concat(":");
			}
			if (variable.getMinimum().isSet()) {
				fieldText = variable.getMinimum().toString();
			}
		}
		else {
			labelText = label.concat(":");
		}
		if (now) {
			minLabel.setLabelText(labelText);
			minField.setValueText(fieldText);
		} else {
			// Same split for the minimum: texts are worked out now and applied later by MinUpdate.
			SwingUtilities.invokeLater(new MinUpdate(this, labelText, fieldText));
		}
	}

	/**
	 * Updates the maximum value.
	 * @param now If true, update now
	 */
	protected void updateMaxField(boolean now) {
		ParameterKind kind = ParameterKind.UNDEFINED;
		if (variable != null) {
			kind = variable.getKind();
		}
		String labelText;
		String label = Messages.get("OptimizationParam_Max_L");
		String units = "";
		String fieldText = "";
		if (!kind.equals(ParameterKind.UNDEFINED) && variable.getElement().length() > 0) {
			UncertaintyParameter parameter = variable.getUncertainty();
			if (parameter != null) {
				units = parameter.getUnits();
			}
			if (units != null && units.length() > 0) {
				labelText = label.concat(" (" + units + ")");
			}
			else {
				labelText = label.concat(":");
			}
			if (variable.getMaximum().isSet()) {
				fieldText = variable.getMaximum().toString();
			}
		}
		else {
			labelText = label.concat(":");
		}
		if (now) {
			maxLabel.setLabelText(labelText);
			maxField.setValueText(fieldText);
		} else {
			// Same split for the maximum, applied later by MaxUpdate.
			SwingUtilities.invokeLater(new MaxUpdate(this, labelText, fieldText));
		}
	}
}
