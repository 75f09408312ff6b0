package hms.gui.k.editors;

import hms.model.basin.BasinElement;

import java.util.Collections;
import java.util.List;

/**
 * The model of one part of the sediment table of reaches: its rows are the reaches' groups of
 * sediment components, of which each part shows one. The parts name their steps in their own
 * words, so each step here hands on to the next: reading rows is {@code refresh}, adding a reach
 * {@code addEntry} and {@code insertRow}, a changed cell {@code isColumnFlagged},
 * {@code isModifiedAt}, {@code isModified} and {@code hasValue}, and the settable parameters
 * {@code getResetParameters}, {@code getParameterKeys}, {@code getColumnKeys},
 * {@code getHiddenColumns} and {@code getDependentColumnNames}.
 */
public abstract class EntityTableBase extends RowMappedTableModel {

  /**
   * @param context the reaches of one sediment routing type
   */
  EntityTableBase(BasinTypeContext context) {
    super(context);
  }

  @Override
  void populate() {
    refresh();
  }

  /**
   * Reads a row for each reach of the sediment routing type.
   */
  void refresh() {
    super.populate();
  }

  @Override
  void addElement(BasinElement element) {
    addEntry(element);
  }

  /**
   * Adds the row of a reach; see {@link #insertRow}.
   *
   * @param element the reach
   */
  void addEntry(BasinElement element) {
    insertRow(element);
  }

  /**
   * Adds the row of a reach.
   *
   * @param element the reach
   */
  void insertRow(BasinElement element) {
    super.addElement(element);
  }

  @Override
  public boolean isCellChanged(int row, int column) {
    return isColumnFlagged(row, column);
  }

  /**
   * @param row the row
   * @param column the column
   * @return whether the cell was changed and not applied; see {@link #isModifiedAt}
   */
  public boolean isColumnFlagged(int row, int column) {
    return isModifiedAt(row, column);
  }

  /**
   * @param row the row
   * @param column the column
   * @return whether the cell was changed and not applied; see {@link #isModified(int, int)}
   */
  public boolean isModifiedAt(int row, int column) {
    return isModified(row, column);
  }

  /**
   * @param row the row
   * @param column the column
   * @return whether the cell was changed and not applied; see {@link #hasValue}
   */
  public boolean isModified(int row, int column) {
    return hasValue(row, column);
  }

  /**
   * @param row the row
   * @param column the column
   * @return whether the cell was changed and not applied; false unless a part tells
   */
  public boolean hasValue(int row, int column) {
    return false;
  }

  @Override
  public List<String> getParameterNames() {
    return getResetParameters();
  }

  /** @return the settable parameters; see {@link #getParameterKeys} */
  public List<String> getResetParameters() {
    return getParameterKeys();
  }

  /** @return the settable parameters; see {@link #getColumnKeys} */
  public List<String> getParameterKeys() {
    return getColumnKeys();
  }

  /** @return the settable parameters; see {@link #getHiddenColumns} */
  public List<String> getColumnKeys() {
    return getHiddenColumns();
  }

  /** @return the settable parameters; see {@link #getDependentColumnNames} */
  public List<String> getHiddenColumns() {
    return getDependentColumnNames();
  }

  /** @return the settable parameters; none unless a part names them */
  public List<String> getDependentColumnNames() {
    return Collections.emptyList();
  }
}
