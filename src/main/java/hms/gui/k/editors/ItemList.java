package hms.gui.k.editors;

import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin;

/**
 * The model of a table whose rows are the parts of subbasins, such as their loss rates, read in
 * {@code populate} and added in {@code addChild}.
 */
public abstract class ItemList extends RowMappedTableModel {

  /**
   * @param context the subbasins of one method
   */
  ItemList(BasinTypeContext context) {
    super(context);
  }

  @Override
  void addCell(BasinElement element) {
    addChild(element);
  }

  /**
   * Adds the row of a subbasin's part and follows the subbasin.
   *
   * @param child the subbasin
   */
  void addChild(BasinElement child) {
    super.addCell(child);
  }

  /**
   * Follows a subbasin, so it gets a row when it takes up the table's method.
   *
   * @param subbasin the subbasin
   */
  void observe(BasinElement subbasin) {
    watchElement(subbasin);
  }
}
