/*
 * Sets up the subbasin table for gridded Green-Ampt losses. Column titles are localized strings
 * fetched once into static fields that the table model also uses, and configureColumns looks each
 * column up by that title. Every column gets a shared change-highlighting renderer, and each
 * editable one gets a combo-box editor: an initial-method combo, source-type combos for the type
 * columns, and a GridCombo per grid column limited to the data type that parameter takes.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.combo.GridCombo;
import hms.gui.combo.InitialMethodComboBox;
import hms.gui.combo.SourceTypeComboBox;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.model.data.grid.DataType;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The table looks up its columns by these titles. They must be the same strings, in the same
 * order, as in GriddedGreenAmptSubbasinTableModel.loadCells, and must all differ from one another.
 */
class GriddedGreenAmptTable extends BasinTable {
  /**
   * Used only to report column titles that cannot be found when renderers are attached.
   */
  private static final Logger LOGGER = Logger.getLogger(GriddedGreenAmptTable.class
      .getName());

  /**
   * Static finals are filled when the class is first initialized, so a title reflects the Messages
   * strings at that time; the model reads these same fields, which keeps both sides equal.
   */
  static final String initialTypeColumn = Messages.getString("Global_GriddedGreenAmpt_InitialType");

  static final String initialContentTypeColumn = Messages.getString("Global_GriddedGreenAmptGridCell_InitialContent_Type");
  static final String saturatedContentTypeColumn = Messages.getString("Global_GriddedGreenAmptGridCell_SaturatedContent_Type");
  static final String initialDeficitTypeColumn = Messages.getString("Global_GriddedGreenAmptGridCell_InitialDeficit_Type");
  static final String suctionTypeColumn = Messages.getString("Global_GriddedGreenAmptGridCell_Suction_Type");
  static final String conductivityTypeColumn = Messages.getString("Global_GriddedGreenAmptGridCell_Conductivity_Type");
  static final String percentImperviousTypeColumn = Messages.getString("Global_GriddedGreenAmptGridCell_PercentImpervious_Type");

  static final String initialContentGridColumn = Messages.getString("Global_GriddedGreenAmptGridCell_InitialContent_Grid");
  static final String saturatedContentGridColumn = Messages.getString("Global_GriddedGreenAmptGridCell_SaturatedContent_Grid");
  static final String initialDeficitGridColumn = Messages.getString("Global_GriddedGreenAmptGridCell_InitialDeficit_Grid");
  static final String suctionGridColumn = Messages.getString("Global_GriddedGreenAmptGridCell_Suction_Grid");
  static final String conductivityGridColumn = Messages.getString("Global_GriddedGreenAmptGridCell_Conductivity_Grid");
  static final String percentImperviousGridColumn = Messages.getString("Global_GriddedGreenAmptGridCell_PercentImpervious_Grid");

  GriddedGreenAmptTable(BasinTypeHolder basinTypeHolder) {
    super(basinTypeHolder);
    setName(TableTitles.SUBBASINS_TABLE_TITLE);
  }

  @Override
  void configureColumns() {
    // Same titles in the same order as the model's columnNames; JTable.getColumn finds a column by
    // its identifier, which by default is its header title, and throws IllegalArgumentException
    // when none matches.
    List<String> cols = List.of(new String[] { ColumnTitles.SUBBASIN_COLUMN_TITLE, initialTypeColumn, initialContentTypeColumn, initialContentGridColumn, saturatedContentTypeColumn, saturatedContentGridColumn, initialDeficitTypeColumn, initialDeficitGridColumn, suctionTypeColumn, suctionGridColumn, conductivityTypeColumn, conductivityGridColumn, percentImperviousTypeColumn, percentImperviousGridColumn });

    // One renderer instance, with change highlighting on, serves all fourteen columns.
    BooleanCellRenderer renderer = new BooleanCellRenderer();
    renderer.setHighlightChanges(true);
    cols.forEach(col -> {
          try {
            // A missing title is logged at SEVERE and skipped so the remaining columns still get
            // the renderer; the editor lines below have no such guard and would throw.
            getColumn(col).setCellRenderer(renderer);
          } catch (IllegalArgumentException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
          }
        });
    // Each editor wraps its own combo instance, and setValueAt casts the chosen value to String
    // before handing it to the cell setter.
    getColumn(initialTypeColumn).setCellEditor(new CellEditorAdapter(new InitialMethodComboBox()));
    getColumn(initialContentTypeColumn).setCellEditor(new CellEditorAdapter(new SourceTypeComboBox()));
    getColumn(saturatedContentTypeColumn).setCellEditor(new CellEditorAdapter(new SourceTypeComboBox()));
    getColumn(initialDeficitTypeColumn).setCellEditor(new CellEditorAdapter(new SourceTypeComboBox()));
    getColumn(suctionTypeColumn).setCellEditor(new CellEditorAdapter(new SourceTypeComboBox()));
    getColumn(conductivityTypeColumn).setCellEditor(new CellEditorAdapter(new SourceTypeComboBox()));
    getColumn(percentImperviousTypeColumn).setCellEditor(new CellEditorAdapter(new SourceTypeComboBox()));
    // The three content and deficit grid columns all list WATER_CONTENT grids, while suction,
    // conductivity and percent impervious each use their own data type.
    getColumn(initialContentGridColumn).setCellEditor(new CellEditorAdapter(new GridCombo(DataType.WATER_CONTENT)));
    getColumn(saturatedContentGridColumn).setCellEditor(new CellEditorAdapter(new GridCombo(DataType.WATER_CONTENT)));
    getColumn(initialDeficitGridColumn).setCellEditor(new CellEditorAdapter(new GridCombo(DataType.WATER_CONTENT)));
    getColumn(suctionGridColumn).setCellEditor(new CellEditorAdapter(new GridCombo(DataType.WATER_POTENTIAL)));
    getColumn(conductivityGridColumn).setCellEditor(new CellEditorAdapter(new GridCombo(DataType.PERCOLATION_RATE)));
    getColumn(percentImperviousGridColumn).setCellEditor(new CellEditorAdapter(new GridCombo(DataType.IMPERVIOUS_AREA)));
  }
}
