package hms.gui.k.editors;

import hms.model.basin.erosion.ElementSedimentData;
import hms.model.basin.erosion.SedimentTransport;
import hms.model.basin.erosion.FallVelocityModelListener;

/**
 * Listener for changes of
 * the Sediment Transport Method.
 */
class TransportListener extends FallVelocityModelListener {

  final SedimentMethodItem owner;

  /**
   * Create a listener with a specific
   * object to notify.
   * @param owner listener host
   * @param bd source model
   */
  TransportListener(SedimentMethodItem owner, ElementSedimentData bd) {
     super(bd);
     this.owner = owner; 
  }

  /**
   * Change information in the data table item. 
   * @param d new sediment data
   */
  @Override
  public void sedimentChanged(SedimentTransport d) {
    // Pushes the model's method name into the item. A non-SDR method clears the item's ratios, and
    // ratios are not reloaded here.
    owner.setTransportMethod(d.getTransportMethod().getName());
  }
}
