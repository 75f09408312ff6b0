package hms.gui.k.editors;

import hms.Messages;

/**
 * The first part of the sediment table of reaches whose routing passes sediment through
 * unchanged: the reach's name, as the other routing types show it before their own columns.
 */
class DefaultCompositeTable extends EntityTableBase {

  /** The title of the reach column. */
  private static final String REACH_COLUMN = Messages.getString("Global_SedimentMuskingumSdrReach_Reach");

  /**
   * @param context the reaches of one sediment routing type
   */
  DefaultCompositeTable(BasinTypeContext context) {
    super(context);
    columnNames = new String[] {REACH_COLUMN};
  }

  @Override
  public Object getValueAt(int row, int column) {
    return column == 0 ? rows.get(row).getName() : null;
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return false;
  }
}
