package hms.gui.k.editors;

import hms.Messages;
import hms.gui.table.BooleanCellRenderer;

/**
 * Sets up the reach column that the sediment table of reaches without routing parameters shows.
 */
final class SwatColumns {

  private static final String REACH_COLUMN = Messages.getString("Global_SedimentMuskingumSdrReach_Reach");

  private SwatColumns() {
  }

  /**
   * @param table the sediment table of reaches
   */
  static void configureColumns(FillActions table) {
    BooleanCellRenderer renderer = new BooleanCellRenderer();
    renderer.setCentered(true);
    table.getColumn(REACH_COLUMN).setCellRenderer(renderer);
  }
}
