package hms.gui.element.record;

import hms.geo.characteristics.SubbasinRecord;
import hms.gui.element.ElementView;

/**
 * The row of the characteristics computed for a subbasin from terrain. The values are results
 * of the terrain processing, so the row only names the subbasin.
 */
public class SubbasinRecordView implements ElementView {

  private final SubbasinRecord record;

  /**
   * @param record the characteristics of a subbasin
   */
  public SubbasinRecordView(SubbasinRecord record) {
    this.record = record;
  }

  @Override
  public String getName() {
    return record.getName();
  }
}
