/*
 * Relays changes in a reach's sediment settings into DefaultReachSediment's setters, so table
 * cells follow changes made elsewhere in the model and each relay fires the entity's change event.
 * Parameter values arrive as ParameterValue and are stored through toString. The deposition method
 * and erosion limit are stored by name, the same form the entity compares in its ...Modified
 * checks.
 */
package hms.gui.k.editors;

import hms.ParameterValue;
import hms.model.basin.erosion.ReachSedimentSettings;
import hms.model.basin.sediment.ReachSedimentListener;
import hms.model.basin.sediment.DepositionMethodValue;
import hms.model.basin.sediment.ErosionLimitValue;

class ReachSedimentBasinListener
    extends ReachSedimentListener {
  final DefaultReachSediment owner;

  ReachSedimentBasinListener( DefaultReachSediment owner, ReachSedimentSettings settings ) {
    super( settings );
    this.owner = owner;
  }

  @Override
  public void onBedDepthChanged( ParameterValue value ) {
    owner.setBedDepth( value.toString() );
  }

  @Override
  public void onBedWidthChanged( ParameterValue value ) {
    owner.setBedWith( value.toString() );
  }

  @Override
  public void onActiveLayerChanged( ParameterValue value ) {
    owner.setActiveLayerFactor( value.toString() );
  }

  @Override
  public void onAverageTemperatureChanged( ParameterValue value ) {
    owner.setAverageTemperature( value.toString() );
  }

  @Override
  public void onTemperatureMethodChanged( boolean usesGage ) {
    // The boolean becomes one of the two shared method labels, which are the only values
    // applyTemperatureMethod acts on.
    owner.setTemperatureMethod( usesGage
                                    ? DefaultReachSediment.temperatureGageMethod
                                    : DefaultReachSediment.temperatureAverageMethod );
  }

  @Override
  public void onTemperatureGageChanged( String gageName ) {
    owner.setTemperatureGage( gageName );
  }

  @Override
  public void onDepositionMethodChanged( DepositionMethodValue method ) {
    owner.setDepositionMethod( method.getValue().getName() );
  }

  @Override
  public void onErosionLimitChanged( ErosionLimitValue limit ) {
    owner.setErosionLimit( limit.getValue().getName() );
  }
}
