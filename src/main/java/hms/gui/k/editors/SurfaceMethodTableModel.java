package hms.gui.k.editors;

import hms.model.basin.surface.SurfaceMethodType;

import java.util.Collections;
import java.util.List;

/**
 * The model of a table of the subbasins that use one surface method: a table sets its columns in
 * {@code defineColumns}, and this reads the rows after them.
 */
public abstract class SurfaceMethodTableModel extends RowMappedTableModel {

  /**
   * @param context the subbasins of one surface method
   */
  SurfaceMethodTableModel(BasinTypeContext context) {
    super(context);
  }

  @Override
  void populate() {
    defineColumns();
    super.populate();
  }

  /**
   * Sets the columns for the unit system.
   */
  abstract void defineColumns();

  /**
   * @return the surface model a row takes when none is chosen
   */
  abstract SurfaceMethodType getDefaultMethodType();

  @Override
  public List<String> getParameterNames() {
    return getResetParameters();
  }

  /**
   * @return the parameters that can be set on every row at once; none unless a table names them
   */
  public List<String> getResetParameters() {
    return Collections.emptyList();
  }
}
