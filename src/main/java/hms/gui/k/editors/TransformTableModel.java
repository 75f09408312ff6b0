package hms.gui.k.editors;

import java.util.Collections;
import java.util.List;

/**
 * The model of a table of the subbasins that use one transform method.
 */
public abstract class TransformTableModel extends RowMappedTableModel {

  /**
   * @param context the subbasins of one transform method
   */
  TransformTableModel(BasinTypeContext context) {
    super(context);
  }

  @Override
  public List<String> getParameterNames() {
    return getHiddenColumns();
  }

  /**
   * @return the parameters that can be set on every row at once; none unless a table names them
   */
  public List<String> getHiddenColumns() {
    return Collections.emptyList();
  }
}
