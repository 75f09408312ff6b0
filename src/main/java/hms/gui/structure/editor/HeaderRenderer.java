package hms.gui.structure.editor;

import hms.ParameterValue;
import hms.model.basin.hydraulics.Pump;
import hms.model.basin.hydraulics.PumpListener;

/**
 * Reloads a pump editor when one of the pump's settings changes. The pump names no setting in its
 * event, so the whole editor is read again from the model.
 */
class HeaderRenderer extends PumpListener {

  /**
   * The editor refreshed.
   */
  final PumpEditor owner;

  /**
   * @param owner the editor refreshed
   * @param pump the pump watched
   */
  HeaderRenderer(final PumpEditor owner, final Pump pump) {
    super(pump);
    this.owner = owner;
  }

  @Override
  public void onValueChanged(final ParameterValue value) {
    owner.reload();
  }
}
