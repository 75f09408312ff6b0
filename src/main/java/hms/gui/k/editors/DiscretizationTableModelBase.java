package hms.gui.k.editors;

import java.util.Collections;
import java.util.List;

/**
 * The model of a table of subbasins by their discretization.
 */
public abstract class DiscretizationTableModelBase extends RowMappedTableModel {

  /**
   * @param context the subbasins of one discretization
   */
  DiscretizationTableModelBase(BasinTypeContext context) {
    super(context);
  }

  @Override
  public List<String> getParameterNames() {
    return getRowKeys();
  }

  /**
   * @return the parameters that can be set on every row at once; see {@link #getHiddenColumns}
   */
  public List<String> getRowKeys() {
    return getHiddenColumns();
  }

  /**
   * @return the parameters that can be set on every row at once; none unless a table names them
   */
  public List<String> getHiddenColumns() {
    return Collections.emptyList();
  }
}
