package hms.model.met.radiation.shortwave;

import hms.geo.Angle;

/**
* Defines methods used to listen for parameter changes.
* This class specifically listens for changes to the shortwave parameters.
*/
public class ShortwaveParameterListener extends ShortwaveElement {
 
  /**
   * Registers against the meridian component; onParameters does nothing unless a subclass
   * overrides it.
   */
  public ShortwaveParameterListener(Fao56ShortwaveComponent parent) {
    super(parent);
  }

  /**
   * Called after the parameters have changed.
   * @param parameters The parameters that have changed.
   */
  public void onParameters(Angle parameters) {}
}
