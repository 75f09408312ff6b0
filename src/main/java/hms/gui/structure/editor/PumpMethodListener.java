package hms.gui.structure.editor;

import hms.model.basin.diverter.PumpDiverter;
import hms.model.basin.diverter.SedimentTable;
import hms.model.basin.hydraulics.Pump;

/**
 * <p>Listener for pump values.</p>
 */
class PumpMethodListener extends SedimentTable {

  /**
   * Owning panel. 
   */
  final PumpMethodPanel owner;

  /**
   * Create a method listener.
   *
   * @param panel panel.
   * @param comp The component.
   */
  PumpMethodListener(final PumpMethodPanel panel, final PumpDiverter comp) {
    super(comp);
    this.owner = panel;
  }

  /**
   * Respond to notification.
   *
   * @param comp The component.
   */
  @Override
  public void setUnits(final Pump comp) {
    // Each override ignores its argument and reloads the matching field from the model. The
    // display therefore follows the model, not the value carried by the notification.
    owner.loadMethod();
  }

  /**
   * Respond to notification.
   *
   * @param s The rating table.
   */
  @Override
  public void setTitle(final String s) {
    owner.loadRating();
  }

  /**
   * Respond to notification.
   *
   * @param s The tailwater table.
   */
  @Override
  public void setName(final String s) {
    owner.loadTailwater();
  }
}
