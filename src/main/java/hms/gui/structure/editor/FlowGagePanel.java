package hms.gui.structure.editor;

import hms.Messages;
import hms.gui.chooser.FlowGageChooser;
import hms.gui.combo.FlowGageField;
import hms.gui.widgets.FormLabel;
import hms.model.basin.diverter.FlowGageDiverter;
import hms.model.basin.diverter.GageDependent;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * <p>Flow gage panel.</p>
 */
class FlowGagePanel extends HydraulicEditor {

  /**
   * The model.
   */
  private final FlowGageDiverter model;

  /**
   * The listener.
   */
  private final GageDependent listener;

  /*
   * Flow Gage.
   */
  private FormLabel flowGageLabel;

  private FlowGageField flowGageField;

  private FlowGageChooser flowGageChooser;

  /**
   * Create a flow gage panel.
   *
   * @param comp The hydraulic component.
   */
  FlowGagePanel(final FlowGageDiverter comp) {
    // The model is set first because createFallback and loadFlowGage read it.
    this.model = comp;
    this.listener = createFallback();
    initComponents();
  }

  /**
   * Create a flow gage listener.
   *
   * @return The listener.
   */
  private GageDependent createFallback() {
    return new FlowGageListener(this, model);
  }

  @Override
  public void detach() {
    if (listener != null) {
      listener.detach();
    }
  }

  /**
   * Initialize components.
   */
  private void initComponents() {
    initFlowGage();
  }

  /**
   * Initialize flow gage.
   */
  private void initFlowGage() {
    flowGageLabel = new FormLabel(Messages.getString("DSQ_FlowGage_L"));
    flowGageLabel.setToolTipText(Messages.getString("DSQ_FlowGage_TT"));
    flowGageField = new FlowGageField(GageType.FLOW_GAGE);
    loadFlowGage();
    // The chooser is built after the field is loaded and is bound to that field.
    flowGageChooser = new FlowGageChooser(flowGageField);
    flowGageChooser.setToolTipText(Messages.getString("DSQ_FlowGage_Chooser_TT"));
  }

  @Override
  public void refresh() {
    loadFlowGage();
  }

  /**
   * Load flow gage.
   */
  @SuppressWarnings("FinalMethod")
  final void loadFlowGage() {
    // A null model and a null result from notifyDemand both select the empty name, because
    // Optional.map turns a null result into an empty Optional.
    String s = Optional.ofNullable(model).map(FlowGageDiverter::notifyDemand).orElse("");
    flowGageField.setSelectedName(s);
  }

  /**
   * Create and configure components.
   *
   * @return The editor components.
   */
  @Override public Component[] getComponents() {
    List<Component> list = new ArrayList<>();
    list.addAll(List.of(flowGageRow()));
    return list.toArray(Component[]::new);
  }

  /**
   * Get flow gage row.
   *
   * @return The row components.
   */
  private Component[] flowGageRow() {
    // The chooser takes the third slot, where the value rows use a filler.
    return new Component[] {flowGageLabel, flowGageField, flowGageChooser};
  }

  @Override
  public void apply() {
    saveFlowGage();
  }

  /**
   * Save flow gage.
   */
  private void saveFlowGage() {
    String s = this.flowGageField.getSelectedName();
    // A null selection is stored as an empty gage name.
    Optional.ofNullable(model).ifPresent(h -> h.setGageName(s == null ? "" : s));
  }

  @Override
  public boolean hasChanges() {
    return flowGageField.isModified();
  }
}
