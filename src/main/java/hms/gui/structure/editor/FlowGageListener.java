package hms.gui.structure.editor;

import hms.model.basin.diverter.FlowDiversionMethod;
import hms.model.basin.diverter.GageDependent;

/**
 * <p>Listen for flow gage changes.</p>
 */
class FlowGageListener extends GageDependent {

  /**
   * Owning panel. 
   */
  final FlowGagePanel owner;

  /**
   * Create a flow gage listener.
   *
   * @param panel panel.
   * @param listener The hydraulic component.
   */
  FlowGageListener(final FlowGagePanel panel, final FlowDiversionMethod listener) {
    // The panel passes its FlowGageDiverter here, so that type must be usable as a FlowDiversionMethod.
    super(listener);
    this.owner = panel;
  }

  /**
   * Respond to flow gage change.
   *
   * @param s The flow gage.
   */
  @Override public void onGageNameChanged(String s) {
    // The new name is ignored, and the field is reloaded from the model.
    owner.loadFlowGage();
  }
}
