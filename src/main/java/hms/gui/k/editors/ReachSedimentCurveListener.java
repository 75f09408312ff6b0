/*
 * Copies any change in the reach's sediment table into the single percent deposition limit of
 * DefaultReachSediment. The grain size group is ignored, so whichever class changed last sets the
 * held value.
 */
package hms.gui.k.editors;

import hms.ParameterValue;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.sediment.SedimentTable;
import hms.model.basin.sediment.SedimentTableListener;

class ReachSedimentCurveListener
    extends SedimentTableListener {
  final DefaultReachSediment owner;

  ReachSedimentCurveListener( DefaultReachSediment owner, SedimentTable table ) {
    super( table );
    this.owner = owner;
  }

  @Override
  public void onTableValueChanged( GrainSizeGroup kind, ParameterValue value ) {
    owner.setPercentDepositionLimit( value.toString() );
  }
}
