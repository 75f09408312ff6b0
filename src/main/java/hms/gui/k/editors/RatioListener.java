package hms.gui.k.editors;

import hms.ParameterValue;
import hms.model.basin.erosion.SdrBasinSediment;
import hms.model.basin.erosion.SedimentRatioListener;

/**
 * Descendant of SedimentRatioListener notifying
 * an observer of any changes.
 */
class RatioListener extends SedimentRatioListener {

  /**
   * The observed sediment object is bound in the constructor and never changes. A new basin
   * sediment needs a new listener.
   */
  final SedimentMethodItem owner;

  /**
   * Construct the listener with a specific observer
   * as owner.
   * @param owner notified of ratio changes
   * @param sed observed object
   */

  RatioListener(SedimentMethodItem owner, SdrBasinSediment sed) {
     super(sed);
     this.owner = owner; 
  }

  /**
   * {@inheritDoc}
   * @param v {@inheritDoc} 
   */
  @Override
  public void clayChanged(ParameterValue v) {
    // Each callback forwards the value's text to the owner's setter, so table listeners see a
    // property change. A null value would throw here.
    owner.setClayRatio(v.toString());
  }

  /**
   * {@inheritDoc}
   * @param v {@inheritDoc} 
   */
  @Override
  public void siltChanged(ParameterValue v) {
    owner.setSiltRatio(v.toString());
  }

  /**
   * {@inheritDoc}
   * @param v {@inheritDoc} 
   */
  @Override
  public void sandChanged(ParameterValue v) {
    owner.setSandRatio(v.toString());
  }

/**
   * {@inheritDoc}
   * @param v {@inheritDoc} 
   */
  @Override
  public void gravelChanged(ParameterValue v) {
    owner.setGravelRatio(v.toString());
  }

/**
   * {@inheritDoc}
   * @param v {@inheritDoc} 
   */
  @Override
  public void cobbleChanged(ParameterValue v) {
    owner.setCobbleRatio(v.toString());
  }

  /**
   * {@inheritDoc}
   * @param v {@inheritDoc} 
   */
  @Override
  public void boulderChanged(ParameterValue v) {
    owner.setBoulderRatio(v.toString());
  }
}
