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
  public void onRecordChanged( String name, DataRecord record ) {
    // Reacts to every record of the diameter-percent category; the record's value becomes the
    // curve name, and the name argument is not used.
    if ( record.getCategory().equals( DataType.DIAMETER_PERCENT_TABLE ) ) {
      owner.setGradCurve( record.getValue() );
    }
  }
}
