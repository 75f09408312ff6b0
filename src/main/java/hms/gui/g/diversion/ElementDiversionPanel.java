/*
 * Builds and manages the diversion-specific form rows: connection target, maximum volume, maximum
 * flow, flow method, area method and, while sediment is enabled, sediment method. The widgets are
 * filled from the Diversion at construction and by reload, and apply writes the connection and
 * limits back. The method combos act as soon as they change: they ask for confirmation when the
 * user setting requests it, then select the method on the model. Two listener objects watch the
 * diversion and its basin model and call back into the apply methods and fireRefresh, which the
 * hosting editor turns into a reload and rebuild; dispose detaches both.
 */
package hms.gui.g.diversion;

import hms.Messages;
import hms.gui.basin.Applyable;
import hms.gui.basin.BasinElementPanel;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PanelProvider;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.gui.basin.editor.sediment.SedimentMethodComboModel;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.gui.Disposable;
import hms.model.basin.DiversionAdapter;
import hms.model.basin.BasinModelAdapter;
import hms.model.basin.Diversion;
import hms.model.basin.DivertTarget;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.ParameterValue;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class ElementDiversionPanel
		implements
			ComponentEditor,
			PanelProvider,
			Applyable,
			PropertyChangeSource,
			Reloadable,
			Disposable {

	/**
	 * Delivers the "refresh" events that the hosting editor listens for.
	 */
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	/**
	 * Parent component for the confirmation dialogs.
	 */
	private final BasinElementPanel owner;

	private final Diversion basin;
	/**
	 * Model listeners created in the constructor and kept so that dispose can detach them.
	 */
	private final DiversionAdapter diversionModel;
	private final BasinModelAdapter basinModel;

	private FormLabel connectLabel;
	private FlowConnectionCombo connectCombo;

	private FormLabel maxVLabel;
	private ValueField maxVField;

	private FormLabel maxQLabel;
	private ValueField maxQField;


	private FormLabel flowMethodLabel;
	private FlowMethodCombo flowMethodCombo;

	private FormLabel areaMethodLabel;
	private AreaMethodCombo areaMethodCombo;

	private FormLabel sedMethodLabel;
	private SedimentMethodComboModel sedMethodCombo;

	/**
	 * basin must be assigned before the create methods and initialize, because all of them read
	 * it.
	 */
	ElementDiversionPanel(BasinElementPanel owner, Diversion div) {
		this.owner = owner;
		this.basin = div;
		diversionModel = createDiversionModel();
		basinModel = createBasinModel();
		initialize();
	}

	private DiversionAdapter createDiversionModel() {
		return new DiversionMethodListener(this, basin);
	}

	private BasinModelAdapter createBasinModel() {
		return new DiversionFlagListener(this, basin.getBasinModel());
	}

	/**
	 * Stops the model from calling back into this panel; ElementDiversionEditor calls this from
	 * its own dispose.
	 */
	@Override
	public void dispose() {
		diversionModel.detach();
		basinModel.detach();
	}

	private void initialize() {
		initConnect();
		initMaxV();
		initMaxQ();
		initFlowMethod();
		initAreaMethod();
		initSedMethod();
	}

	/* flow connection */
	private void initConnect() {
		connectLabel = new FormLabel(Messages.getString("ElementDiversion_Connect_L"));
		connectLabel.setToolTipText(Messages.getString("ElementDiversion_Connect_TT"));
		// Items are computed once here from the basin; reload re-selects but does not rebuild the
		// list.
		connectCombo = new FlowConnectionCombo(basin);
		refreshConnect();
	}

	/* max volume */
	private void initMaxV() {
		maxVLabel = new FormLabel(Messages.getString("ElementDiversion_MaxV_L"), false);
		maxVLabel.setToolTipText(Messages.getString("ElementDiversion_MaxV_TT"));
		maxVField = new ValueField(TextSize.PARAMETER.getValue());
		refreshMaxV();
	}

	/* max flow */
	private void initMaxQ() {
		maxQLabel = new FormLabel(Messages.getString("ElementDiversion_MaxQ_L"), false);
		maxQLabel.setToolTipText(Messages.getString("ElementDiversion_MaxQ_TT"));
		maxQField = new ValueField(TextSize.PARAMETER.getValue());
		refreshMaxQ();
	}

	/* flow method */
	private void initFlowMethod() {
		flowMethodLabel = new FormLabel(Messages.getString("ElementDiversion_FlowMethod_L"), true);
		flowMethodLabel.setToolTipText(Messages.getString("ElementDiversion_FlowMethod_TT"));
		flowMethodCombo = new FlowMethodCombo();
		applyFlowMethod();
		// The listener is added after the initial applyFlowMethod, so setting the starting
		// selection does not run onFlowMethodChanged.
		flowMethodCombo.addActionListener(e -> onFlowMethodChanged());
	}

	private void initAreaMethod() {
		areaMethodLabel = new FormLabel(Messages.getString("ElementDiversion_AreaMethod_L"), true);
		areaMethodLabel.setToolTipText(Messages.getString("ElementDiversion_AreaMethod_TT"));
		areaMethodCombo = new AreaMethodCombo();
		applyAreaMethod();
		// Added after applyAreaMethod for the same reason as in initFlowMethod.
		areaMethodCombo.addActionListener(e -> onAreaMethodChanged());
	}

	/* sediment method */
	private void initSedMethod() {
		sedMethodLabel = new FormLabel(Messages.getString("ElementDiversion_SedMethod_L"), true);
		sedMethodLabel.setToolTipText(Messages.getString("ElementDiversion_SedMethod_TT"));
		sedMethodCombo = new SedimentMethodComboModel();
		// Called whatever the sediment flag is, so getSedimentMethod() must be non-null when the
		// panel is built.
		applySedMethod();
		sedMethodCombo.addActionListener(e -> onSedMethodChanged());
	}

	/* refresh the fields from the diversion */
	@Override
	public void reload() {
		refreshConnect();
		refreshMaxV();
		refreshMaxQ();
		if (basin.isSedimentEnabled()) {
			applySedMethod();
		}
	}

	/**
	 * A null target or an empty name selects the no-connection entry; otherwise the target's name
	 * is selected and also set as the initial item.
	 */
	private void refreshConnect() {
		DivertTarget connection = basin.getDivertTo();
		var divertTo = connection == null
				? ""
				: connection.getName();
		if (divertTo.isEmpty()) {
			connectCombo.setSelectedItem(
					Messages.getString("ElementDiversion_No_Connected_Flow"));
			connectCombo.setInitialItem(
					Messages.getString("ElementDiversion_No_Connected_Flow"));
		} else {
			connectCombo.setSelectedItem(divertTo);
			connectCombo.setInitialItem(divertTo);
			// If the combo reports no selection after the name was set, both selection and initial
			// item fall back to the no-connection entry.
			if (connectCombo.getSelectedItem() == null) {
				connectCombo.setSelectedItem(
						Messages.getString("ElementDiversion_No_Connected_Flow"));
				connectCombo.setInitialItem(
						Messages.getString("ElementDiversion_No_Connected_Flow"));
			}
		}
	}

	/**
	 * A null max volume shows an empty field and leaves the label's units unchanged; otherwise the
	 * field shows the parameter's toString and the label takes its units.
	 */
	private void refreshMaxV() {
		var parameter = basin.getDiversionMethod().getMaxVolume();
		var value = Optional
				.ofNullable(parameter)
				.map(ParameterValue::toString)
				.orElse("");
		maxVField.setValue(value);
		if (parameter != null) {
			var units = parameter.getUnits();
			maxVLabel.setUnits(units);
		}
	}

	/**
	 * Same rules as refreshMaxV, for max flow.
	 */
	private void refreshMaxQ() {
		var parameter = basin.getDiversionMethod().getMaxFlow();
		var value = Optional
				.ofNullable(parameter)
				.map(ParameterValue::toString)
				.orElse("");
		maxQField.setValue(value);
		if (parameter != null) {
			var units = parameter.getUnits();
			maxQLabel.setUnits(units);
		}
	}

	/**
	 * Package-visible so DiversionMethodListener can re-sync it; also run later through
	 * invokeLater to undo a declined change.
	 */
	final void applyFlowMethod() {
		var selection = basin.getFlowType().getDisplayName();
		flowMethodCombo.applySelection(selection);
	}

	final void applyAreaMethod() {
		var selection = basin.getAreaType().getDisplayName();
		areaMethodCombo.applySelection(selection);
	}

	/**
	 * Goes through getSedimentMethod().getMethod(), so the diversion must hold a sediment method
	 * object when this runs.
	 */
	final void applySedMethod() {
		var selection = basin.getSedimentMethod()
				.getMethod()
				.getDisplayName();
		sedMethodCombo.applySelection(selection);
	}

	/* available for panel */
	@Override
	public Component[] getComponents() {
		List<Component> list = new ArrayList<>();
		list.addAll(List.of(connectRow()));
		list.addAll(List.of(maxVRow()));
		list.addAll(List.of(maxQRow()));
		list.addAll(List.of(flowMethodRow()));
		list.addAll(List.of(areaMethodRow()));
		if (basin.isSedimentEnabled()) {
			list.addAll(List.of(sedMethodRow()));
		}
		return list.toArray(Component[]::new);
	}

	private Component[] connectRow() {
		return new Component[]{
				connectLabel,
				connectCombo,
				FormGridLayout.filler() };
	}

	private Component[] maxVRow() {
		return new Component[]{
				maxVLabel,
				maxVField,
				FormGridLayout.filler() };
	}

	private Component[] maxQRow() {
		return new Component[]{
				maxQLabel,
				maxQField,
				FormGridLayout.filler() };
	}

	private Component[] flowMethodRow() {
		return new Component[]{
				flowMethodLabel,
				flowMethodCombo,
				FormGridLayout.filler() };
	}

	private Component[] areaMethodRow() {
		return new Component[]{
				areaMethodLabel,
				areaMethodCombo,
				FormGridLayout.filler() };
	}

	private Component[] sedMethodRow() {
		return new Component[]{
				sedMethodLabel,
				sedMethodCombo,
				FormGridLayout.filler() };
	}

	/**
	 * The sediment combo counts here even while its row is hidden.
	 */
	@Override
	public boolean isModified() {
		var flag = false;
		if (sedMethodCombo != null) {
			flag = sedMethodCombo.isModified();
		}
		return connectCombo.isModified()
				|| maxVField.isModified()
				|| maxQField.isModified()
				|| flowMethodCombo.isModified()
				|| areaMethodCombo.isModified()
				|| flag;
	}

	/* listener support */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.addPropertyChangeListener(l);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener l) {
		listeners.removePropertyChangeListener(l);
	}

	/**
	 * @return this panel, which is itself the editor of the diversion's methods
	 */
	@Override
	public ComponentEditor getPanel() {
		return this;
	}

	/**
	 * Both values are null, so PropertyChangeSupport delivers the event, because it drops only
	 * equal non-null values; ElementDiversionEditor answers the "refresh" name with updateState.
	 */
	final void fireRefresh() {
		listeners.firePropertyChange("refresh", null, null);
	}

	// writes the edited values back to the diversion
	@Override
	public void apply() {
		saveConnect();
		saveMaxV();
		saveMaxQ();
		onSedMethodChanged();
	}

	/**
	 * The selection, empty for the no-connection entry, is looked up by name. With no old target,
	 * a found new one is connected; an old target with no new one is reset; when names differ
	 * under DataPaths.nameComparator, for example switching from A to B, the old one is reset and
	 * B connected. Equal names change nothing.
	 */
	private void saveConnect() {
		var selection = connectCombo.getSelectedFlow();
		var oldConnection = basin.getConnectedElement();
		var newConnection = basin.getBasinModel().getElement(selection);
		if (oldConnection == null) {
			if (newConnection != null) {
				basin.connectDivertTo(newConnection, true);
			}
		} else if (newConnection == null) {
			basin.resetDivertTo();
		} else {
			if (DataPaths.nameComparator().compare(
					oldConnection.getName(),
					newConnection.getName()) != 0) {
				basin.resetDivertTo();
				basin.connectDivertTo(newConnection, true);
			}
		}
	}

	/**
	 * Passes the raw field text to setMaxVolume, and skips the write when the diversion has no
	 * method object.
	 */
	private void saveMaxV() {
		var volume = maxVField.getText();
		Optional.ofNullable(basin.getDiversionMethod()).ifPresent(method -> {
			method.setMaxVolume(volume);
		});
	}

	/**
	 * Same as saveMaxV, for max flow.
	 */
	private void saveMaxQ() {
		var flow = maxQField.getText();
		Optional.ofNullable(basin.getDiversionMethod()).ifPresent(method -> {
			method.setMaxFlow(flow);
		});
	}

	private void onFlowMethodChanged() {
		var option = flowMethodCombo.getSelectedMethod();
		// The warning appears only when the user setting asks for it and the choice differs from
		// the model. Any answer but JOptionPane.YES_OPTION: the combo is set back to the model's
		// method after the current event finishes, and nothing is changed.
		if (DataStore.getInstance().isWarnOnMethodChange()
				&& basin.getFlowType() != option) {
			int ok = JOptionPane.showConfirmDialog(
					owner,
					Messages.getString("ElementDiversion_ChangeFlowDivertMethods"),
					basin.getName(),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (ok != JOptionPane.YES_OPTION) {
				SwingUtilities.invokeLater(this::applyFlowMethod);
				return;
			}
		}
		// Reached when the warning is off, the choice already equals the model's, or the user
		// answered yes.
		basin.selectFlowMethod(option);
	}

	/**
	 * Same confirm-or-revert flow as onFlowMethodChanged, compared against the model's area type.
	 */
	private void onAreaMethodChanged() {
		var option = areaMethodCombo.getSelectedMethod();
		if (DataStore.getInstance().isWarnOnMethodChange()
				&& basin.getAreaType() != option) {
			int ok = JOptionPane.showConfirmDialog(
					owner,
					Messages.getString("ElementDiversion_ChangeAreaDivertMethods"),
					basin.getName(),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (ok != JOptionPane.YES_OPTION) {
				SwingUtilities.invokeLater(this::applyAreaMethod);
				return;
			}
		}
		basin.selectAreaMethod(option);
	}

	/**
	 * Does nothing while sediment is disabled; otherwise it follows the same confirm-or-revert
	 * flow against the current sediment method.
	 */
	private void onSedMethodChanged() {
		if (basin.isSedimentEnabled()) {
			var option = sedMethodCombo.getSelectedMethod();
			if (DataStore.getInstance().isWarnOnMethodChange()
					&& basin.getSedimentMethod().getMethod() != option) {
				int ok = JOptionPane.showConfirmDialog(
						owner,
						Messages.getString("ElementDiversion_ChangeSedimentMethods"),
						basin.getName(),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (ok != JOptionPane.YES_OPTION) {
					SwingUtilities.invokeLater(this::applySedMethod);
					return;
				}
			}
			basin.selectSedimentMethod(option);
		}
	}
}
