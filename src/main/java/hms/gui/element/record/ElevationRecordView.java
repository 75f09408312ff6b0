package hms.gui.element.record;

import hms.geo.elevation.ElevationRecord;
import hms.gui.element.ElementView;

/**
 * The row of the elevation relations computed for an element from terrain. The values are
 * results of the terrain processing, so the row only names the element.
 */
public class ElevationRecordView implements ElementView {

  private final ElevationRecord record;

  /**
   * @param record the elevation relations of an element
   */
  public ElevationRecordView(ElevationRecord record) {
    this.record = record;
  }

  @Override
  public String getName() {
    return record.getName();
  }
}
