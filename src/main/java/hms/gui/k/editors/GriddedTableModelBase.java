package hms.gui.k.editors;

import app.model.basin.loss.GreenAmptParameter;
import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.GriddedGreenAmptLoss;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The model of a table of the grid cells of the subbasins that use one gridded loss method: one
 * row for each cell. A table reads its rows in {@code reload} and adds a subbasin's cells in
 * {@code addBasin}.
 */
abstract class GriddedTableModelBase extends RowMappedTableModel {

  /** 2 when the rows show the subbasins' secondary loss, else 1. */
  protected final int lossMode;

  /** The grids the values of each parameter come from, where they come from a grid. */
  private final Map<GreenAmptParameter, Set<String>> gridSources = new EnumMap<>(GreenAmptParameter.class);

  /**
   * @param context the subbasins of one gridded loss method
   */
  GriddedTableModelBase(BasinTypeContext context) {
    super(context);
    this.lossMode = context.getMode();
  }

  @Override
  void addCell(BasinElement element) {
    addBasin(element);
  }

  /**
   * Adds the rows of the cells of a subbasin.
   *
   * @param element the subbasin
   */
  void addBasin(BasinElement element) {
    super.addCell(element);
  }

  /**
   * Follows a subbasin, so its cells get rows when it takes up the table's method.
   *
   * @param subbasin the subbasin
   */
  void addBasinGrids(Subbasin subbasin) {
    watchElement(subbasin);
  }

  /**
   * Notes that the values of a parameter of a loss come from a grid.
   *
   * @param loss the loss
   * @param parameter the parameter
   * @param grid the name of the grid
   */
  void addGridSource(GriddedGreenAmptLoss loss, GreenAmptParameter parameter, String grid) {
    if (grid != null && !grid.isBlank()) {
      gridSources.computeIfAbsent(parameter, p -> new LinkedHashSet<>()).add(grid);
    }
  }

  /**
   * Drops the rows and the grids noted.
   */
  void clearAll() {
    clearRows();
    gridSources.clear();
  }

  @Override
  public boolean isCellChanged(int row, int column) {
    return hasValue(row, column);
  }

  /**
   * @param row the row
   * @param column the column
   * @return whether the cell was changed and not applied
   */
  public boolean hasValue(int row, int column) {
    return super.isCellChanged(row, column);
  }

  @Override
  public List<String> getParameterNames() {
    return getColumnKeys();
  }

  /**
   * @return the parameters that can be set on every row at once; none unless a table names them
   */
  public List<String> getColumnKeys() {
    return Collections.emptyList();
  }

  @Override
  public void dispose() {
    clearAll();
    super.dispose();
  }
}
