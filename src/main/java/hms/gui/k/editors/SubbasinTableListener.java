/*
 * Watches the data store for DIAMETER_PERCENT_TABLE records and keeps an ErosionSubbasinRow's
 * gradation-curve name in step with them. Removing the record the row names clears the name to an
 * empty string, and renaming that record makes the row take the new name.
 */
package hms.gui.k.editors;

import hms.model.data.DataAdapter;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;
import hms.model.data.grid.DataType;

class SubbasinTableListener extends DataAdapter {

  final ErosionSubbasinRow owner;

  SubbasinTableListener(ErosionSubbasinRow owner, PairedDataStore dataSource) {
    this.owner = owner;
    super(dataSource);
  }

  @Override
  public void recordRemoved(DataRecord record) {
    if (record.getType() == DataType.DIAMETER_PERCENT_TABLE) {
      if (owner.getGradationCurveName().equals(record.getName())) {
        owner.setGradationCurveName("");
      }
    }
  }

  @Override
  public void recordRenamed(String oldName, DataRecord record) {
    if (record.getType() == DataType.DIAMETER_PERCENT_TABLE) {
      if (owner.getGradationCurveName().equals(oldName)) {
        owner.setGradationCurveName(record.getName());
      }
    }
  }
}
