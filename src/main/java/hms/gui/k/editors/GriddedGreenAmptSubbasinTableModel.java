/*
 * Shows one GriddedGreenAmptCell per subbasin whose loss is gridded Green-Ampt, as fourteen string
 * columns: the subbasin name, the initial method, then a type and a grid column for each of six
 * parameters. Every read, edit, change flag and editability check goes through the row's cell, and
 * the content or deficit columns are blanked and locked unless the cell's initial method selects
 * them. refreshCells writes every cell back to its loss and tells the table its data changed.
 */
package hms.gui.k.editors;

import hms.gui.element.ElementView;
import hms.model.basin.BasinElement;
import hms.model.basin.SourceType;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import app.model.basin.loss.InitialMethod;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

class GriddedGreenAmptSubbasinTableModel extends RowMappedTableModel {
  GriddedGreenAmptSubbasinTableModel(BasinTypeContext basinTypeContext) {
    super(basinTypeContext);
  }

  @Override
  public void loadCells() {
    // Column positions here are the indexes used by setValueAt, getValueAt, isCellChanged and
    // isCellEditable, and the titles must equal the list in
    // GriddedGreenAmptTable.configureColumns.
    this.columnNames = new String[] { ColumnTitles.SUBBASIN_COLUMN_TITLE, GriddedGreenAmptTable.initialTypeColumn, GriddedGreenAmptTable.initialContentTypeColumn, GriddedGreenAmptTable.initialContentGridColumn, GriddedGreenAmptTable.saturatedContentTypeColumn, GriddedGreenAmptTable.saturatedContentGridColumn, GriddedGreenAmptTable.initialDeficitTypeColumn, GriddedGreenAmptTable.initialDeficitGridColumn, GriddedGreenAmptTable.suctionTypeColumn, GriddedGreenAmptTable.suctionGridColumn, GriddedGreenAmptTable.conductivityTypeColumn, GriddedGreenAmptTable.conductivityGridColumn, GriddedGreenAmptTable.percentImperviousTypeColumn, GriddedGreenAmptTable.percentImperviousGridColumn };

    this.columnClasses = new Class[this.columnNames.length];
    Arrays.fill(this.columnClasses, String.class);
    this.cells.clear();
    // Copying into a LinkedHashSet drops repeated subbasins while keeping their order, so a
    // subbasin listed twice gets one cell.
    Iterator iterator = new LinkedHashSet<>(this.basinTypeContext.getSubbasins()).iterator();
    while (iterator.hasNext()) {
      addCellFor((Subbasin) iterator.next());
    }
  }

  @Override
  void addCell(BasinElement subbasin) {
    addCellFor((Subbasin)subbasin);
  }

  private void addCellFor(Subbasin subbasin) {
    // Only subbasins with a gridded Green-Ampt loss get an editable cell.
    if ((this.mode == 2 ? subbasin.getSecondaryLoss() : subbasin.getLoss()) instanceof GriddedGreenAmptLoss loss) {
      ElementView basinElement = new GriddedGreenAmptCell(loss);

      // The model listens to the cell so setter events from edits or loss updates reach it.
      basinElement.addPropertyListener(this);
      this.cells.add(basinElement);
    }
    // registerRow runs for each subbasin given, whether or not a cell was added; the row methods
    // below index only into cells.
    registerRow(subbasin);
  }

  @Override
  public List<String> getGroupNames() {
    return Collections.emptyList();
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    // Out-of-range rows and negative columns are ignored; a column past 13 matches no case and
    // changes nothing.
    if (rowIndex < 0 || rowIndex >= this.cells.size() || columnIndex < 0) {
      return;
    }
    // Rejecting non-editable cells keeps hidden values unchanged; for example, a grid name cannot
    // be set while its type is not STATE_GRID.
    if (!isCellEditable(rowIndex, columnIndex)) {
      return;
    }
    GriddedGreenAmptCell cell = (GriddedGreenAmptCell) this.cells.get(rowIndex);
    switch (columnIndex) {
      case 1:
        cell.setInitialMethod((String)value);
        break;
      case 2:
        cell.setInitialContentInitType((String)value);
        break;
      case 3:
        cell.setInitialContentGridName((String)value);
        break;
      case 4:
        cell.setSaturatedContentInitType((String)value);
        break;
      case 5:
        cell.setSaturatedContentGridName((String)value);
        break;
      case 6:
        cell.setInitialDeficitInitType((String)value);
        break;
      case 7:
        cell.setInitialDeficitGridName((String)value);
        break;
      case 8:
        cell.setSuctionInitType((String)value);
        break;
      case 9:
        cell.setSuctionGridName((String)value);
        break;
      case 10:
        cell.setConductivityInitType((String)value);
        break;
      case 11:
        cell.setConductivityGridName((String)value);
        break;
      case 12:
        cell.setPercentImperviousInitType((String)value);
        break;
      case 13:
        cell.setPercentImperviousGridName((String)value);
        break;
    }
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    if (rowIndex < 0 || rowIndex >= this.cells.size() || columnIndex < 0) {
      return null;
    }
    GriddedGreenAmptCell cell = (GriddedGreenAmptCell) this.cells.get(rowIndex);

    // Parsed once per call; a method that is neither CONTENT nor DEFICIT blanks both the content
    // and the deficit columns.
    InitialMethod initialMethod = InitialMethod.fromDisplayString(cell.getInitialMethodName());
    boolean isContent = initialMethod.equals(InitialMethod.CONTENT);
    boolean isDeficit = initialMethod.equals(InitialMethod.DEFICIT);

    String value = null;
    switch (columnIndex) {
      case 0:
        value = cell.getName();
        break;
      case 1:
        value = cell.getInitialMethodName();
        break;
      case 2:
        // Example: with DEFICIT chosen, columns 2 to 5 read "" and columns 6 and 7 show the
        // deficit type and grid, while the cell keeps its content values.
        value = isContent ? cell.getInitialContentTypeName() : "";
        break;
      case 3:
        value = isContent ? cell.getInitialContentGridName() : "";
        break;
      case 4:
        value = isContent ? cell.getSaturatedContentTypeName() : "";
        break;
      case 5:
        value = isContent ? cell.getSaturatedContentGridName() : "";
        break;
      case 6:
        value = isDeficit ? cell.getInitialDeficitTypeName() : "";
        break;
      case 7:
        value = isDeficit ? cell.getInitialDeficitGridName() : "";
        break;
      case 8:
        value = cell.getSuctionTypeName();
        break;
      case 9:
        // No method check for the transmission columns; the cell's grid getters already return ""
        // unless the type is STATE_GRID.
        value = cell.getSuctionGridName();
        break;
      case 10:
        value = cell.getConductivityTypeName();
        break;
      case 11:
        value = cell.getConductivityGridName();
        break;
      case 12:
        value = cell.getPercentImperviousTypeName();
        break;
      case 13:
        value = cell.getPercentImperviousGridName();
        break;
    }

    return value;
  }

  @Override
  public boolean isCellChanged(int rowIndex, int columnIndex) {
    if (rowIndex < 0 || rowIndex >= this.cells.size() || columnIndex < 0) {
      return false;
    }
    GriddedGreenAmptCell cell = (GriddedGreenAmptCell) this.cells.get(rowIndex);

    InitialMethod initialMethod = InitialMethod.fromDisplayString(cell.getInitialMethodName());
    boolean isContent = initialMethod.equals(InitialMethod.CONTENT);
    boolean isDeficit = initialMethod.equals(InitialMethod.DEFICIT);

    boolean changed = true;
    switch (columnIndex) {
      case 0:
        // The name column is never flagged, as it is not editable here.
        changed = false;
        break;
      case 1:
        changed = cell.isInitialMethodChanged();
        break;
      case 2:
        // Hidden columns never report a change, even when the staged value differs from the loss,
        // matching what getValueAt shows.
        changed = (isContent && cell.isInitialContentChanged());
        break;
      case 3:
        changed = (isContent && cell.isInitialContentGridChanged());
        break;
      case 4:
        changed = (isContent && cell.isSaturatedContentChanged());
        break;
      case 5:
        changed = (isContent && cell.isSaturatedContentGridChanged());
        break;
      case 6:
        changed = (isDeficit && cell.isInitialDeficitChanged());
        break;
      case 7:
        changed = (isDeficit && cell.isInitialDeficitGridChanged());
        break;
      case 8:
        changed = cell.isSuctionChanged();
        break;
      case 9:
        changed = cell.isSuctionGridChanged();
        break;
      case 10:
        changed = cell.isConductivityChanged();
        break;
      case 11:
        changed = cell.isConductivityGridChanged();
        break;
      case 12:
        changed = cell.isPercentImperviousChanged();
        break;
      case 13:
        changed = cell.isPercentImperviousGridChanged();
        break;
    }

    return changed;
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    if (row < 0 || row >= this.cells.size() || col < 0) {
      return false;
    }
    GriddedGreenAmptCell cell = (GriddedGreenAmptCell) this.cells.get(row);

    InitialMethod initialMethod = InitialMethod.fromDisplayString(cell.getInitialMethodName());
    boolean isContent = initialMethod.equals(InitialMethod.CONTENT);
    boolean isDeficit = initialMethod.equals(InitialMethod.DEFICIT);

    // The method and the three transmission type columns are always editable; content and deficit
    // types follow the method, and each grid column also needs its type set to STATE_GRID.
    // Example: setting the suction type to STATE_GRID unlocks column 9 for a grid pick.
    boolean editable = false;
    switch (col) {
      case 1:
      case 8:
      case 10:
      case 12:
        editable = true;
        break;
      case 2:
      case 4:
        editable = isContent;
        break;
      case 3:
        // The type is read back through its display string, as the cell exposes only names.
        editable = (isContent && SourceType.fromDisplayString(cell.getInitialContentTypeName()) == SourceType.STATE_GRID);
        break;
      case 5:
        editable = (isContent && SourceType.fromDisplayString(cell.getSaturatedContentTypeName()) == SourceType.STATE_GRID);
        break;
      case 6:
        editable = isDeficit;
        break;
      case 7:
        editable = (isDeficit && SourceType.fromDisplayString(cell.getInitialDeficitTypeName()) == SourceType.STATE_GRID);
        break;
      case 9:
        editable = (SourceType.fromDisplayString(cell.getSuctionTypeName()) == SourceType.STATE_GRID);
        break;
      case 11:
        editable = (SourceType.fromDisplayString(cell.getConductivityTypeName()) == SourceType.STATE_GRID);
        break;
      case 13:
        editable = (SourceType.fromDisplayString(cell.getPercentImperviousTypeName()) == SourceType.STATE_GRID);
        break;
      default:
        editable = false;
        break;
    }
    return editable;
  }

  @Override
  public void refreshCells() {
    // compute runs first so the loss holds the staged values before fireTableDataChanged makes the
    // table reread them; edits in a group the method hides are not written.
    this.cells.forEach(ElementView::compute);
    fireTableDataChanged();
  }
}
