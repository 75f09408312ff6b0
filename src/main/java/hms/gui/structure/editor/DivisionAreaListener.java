package hms.gui.structure.editor;

import hec.heclib.util.HecDouble;

import hms.model.basin.diverter.AreaDependent;
import hms.model.basin.diverter.AreaDiverter;

/**
 * <p>Listen for area changes.</p>
 */
class DivisionAreaListener extends AreaDependent {

  /**
   * Owning panel. 
   */
  final DivisionAreaPanel owner;

  /**
   * Create an area listener.
   *
   * @param panel panel.
   * @param listener The area diverter.
   */
  DivisionAreaListener(final DivisionAreaPanel panel, final AreaDiverter listener) {
    super(listener);
    this.owner = panel;
  }

  /**
   * Respond to area change.
   *
   * @param area The new area.
   */
  @Override public void onAreaChanged(HecDouble area) {
    // The new area is ignored. The panel reloads from the model, so the field text and label units
    // come from one source.
    owner.loadArea();
  }
}
