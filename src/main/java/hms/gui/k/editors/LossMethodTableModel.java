package hms.gui.k.editors;

import java.util.Collections;
import java.util.List;

/**
 * The model of a table of the subbasins that use one loss method, a row for each loss.
 */
public abstract class LossMethodTableModel extends CompositeItemList {

  /**
   * @param context the subbasins of one loss method
   */
  LossMethodTableModel(BasinTypeContext context) {
    super(context);
  }

  @Override
  public List<String> getParameterNames() {
    return getResetParameters();
  }

  /**
   * @return the parameters that can be set on every row at once, by the keys the rows take;
   *     none unless a table names them
   */
  public List<String> getResetParameters() {
    return Collections.emptyList();
  }
}
