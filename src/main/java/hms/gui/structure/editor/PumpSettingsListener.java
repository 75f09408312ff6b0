package hms.gui.structure.editor;

import hms.ParameterValue;
import hms.model.basin.hydraulics.Pump;
import hms.model.basin.hydraulics.PumpListener;

/**
 * Reloads the field of a pump editor whose setting changed, as the head curve's listener does for
 * its own fields. The editor stores its fields one after another, so reading them all again would
 * put back the ones not stored yet.
 */
class PumpSettingsListener extends PumpListener {

  /**
   * The editor refreshed.
   */
  final PumpEditor owner;

  /**
   * The pump watched, whose settings tell which field changed.
   */
  private final Pump pump;

  /**
   * @param owner the editor refreshed
   * @param pump the pump watched
   */
  PumpSettingsListener(final PumpEditor owner, final Pump pump) {
    super(pump);
    this.owner = owner;
    this.pump = pump;
  }

  @Override
  public void onValueChanged(final ParameterValue value) {
    // The number of units is shown as it was typed, so only the values are read again.
    if (value == pump.getIntakeElevation()) {
      owner.loadIntakeElev();
    } else if (value == pump.getOutletElevation()) {
      owner.loadOutletElev();
    } else if (value == pump.getOnElevation()) {
      owner.loadOnElev();
    } else if (value == pump.getOffElevation()) {
      owner.loadOffElev();
    } else if (value == pump.getMinRunTime()) {
      owner.loadMinRun();
    } else if (value == pump.getMinRestTime()) {
      owner.loadMinRest();
    }
  }
}
