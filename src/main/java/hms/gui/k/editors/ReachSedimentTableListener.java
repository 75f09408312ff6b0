package hms.gui.k.editors;

import hms.model.data.DataAdapter;
import hms.model.data.grid.DataType;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;

class ReachSedimentTableListener
    extends DataAdapter {
  final DefaultReachSediment owner;

  ReachSedimentTableListener( DefaultReachSediment owner, PairedDataStore source ) {
    super( source );
    this.owner = owner;
  }

  @Override
  public void onRecordRenamed( String name, DataRecord record ) {
    // Follows a rename of the reach's own curve, whose old name the name argument gives; the
    // record's value becomes the curve name.
    if ( record.getCategory().equals( DataType.DIAMETER_PERCENT_TABLE ) && owner.getGradCurve().equals( name ) ) {
      owner.setGradCurve( record.getValue() );
    }
  }
}
