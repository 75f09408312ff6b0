package hms.gui.k.editors;

import hms.Messages;
import hms.gui.table.BooleanCellRenderer;
import hms.gui.table.CellEditorAdapter;
import hms.gui.table.ClipboardTextField;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class GriddedGreenAmptColumns extends FillActions
{
   private static final Logger LOGGER = Logger.getLogger(GriddedGreenAmptColumns.class.getName());

   /**
    * Resolved once when the class loads and shared with the table model, which builds its column
    * names from these same constants so getColumn finds each one.
    */
   static final String initialContentUsc =
      Messages.get("Global_GriddedGreenAmptGridCell_InitialContent_USC");
   static final String saturatedContentUsc =
      Messages.get("Global_GriddedGreenAmptGridCell_SaturatedContent_USC");
   static final String initialDeficitUsc =
      Messages.get("Global_GriddedGreenAmptGridCell_InitialDeficit_USC");
   static final String suctionUsc =
      Messages.get("Global_GriddedGreenAmptGridCell_Suction_USC");
   static final String conductivityUsc =
      Messages.get("Global_GriddedGreenAmptGridCell_Conductivity_USC");
   static final String percentImperviousUsc =
      Messages.get("Global_GriddedGreenAmptGridCell_PercentImpervious_USC");
   static final String initialContentMetric =
      Messages.get("Global_GriddedGreenAmptGridCell_InitialContent_Metric");
   static final String saturatedContentMetric =
      Messages.get("Global_GriddedGreenAmptGridCell_SaturatedContent_Metric");
   static final String initialDeficitMetric =
      Messages.get("Global_GriddedGreenAmptGridCell_InitialDeficit_Metric");
   static final String suctionMetric =
      Messages.get("Global_GriddedGreenAmptGridCell_Suction_Metric");
   static final String conductivityMetric =
      Messages.get("Global_GriddedGreenAmptGridCell_Conductivity_Metric");
   static final String percentImperviousMetric =
      Messages.get("Global_GriddedGreenAmptGridCell_PercentImpervious_Metric");

   GriddedGreenAmptColumns(BasinTypeHolder context)
   {
      super(context);
      setName(TableTitles.GRID_CELLS_TABLE_TITLE);
   }

   @Override
   void configureColumns()
   {
      List<String> columns = List.of(ColumnTitles.SUBBASIN_COLUMN_TITLE);

      BooleanCellRenderer renderer = new BooleanCellRenderer();
      renderer.setCentered(true);

      columns.forEach(column -> {
         try
         {
            getColumn(column).setCellRenderer(renderer);
         }
         catch (IllegalArgumentException e)
         {
            // A missing subbasin column is logged and skipped, so the remaining columns are still
            // set up.
            LOGGER.log(Level.SEVERE, e, e::getMessage);
         }
      });

      // Unit system 1 selects the USC column titles
      if (context.getUnitSystem() == 1)
      {
         columns = List.of(
            ColumnTitles.INDEX_I_COLUMN_TITLE,
            ColumnTitles.INDEX_J_COLUMN_TITLE,
            initialContentUsc,
            saturatedContentUsc,
            initialDeficitUsc,
            suctionUsc,
            conductivityUsc,
            percentImperviousUsc);
      }
      else
      {
         // Metric titles are used for every unit value other than 1.
         columns = List.of(
            ColumnTitles.INDEX_I_COLUMN_TITLE,
            ColumnTitles.INDEX_J_COLUMN_TITLE,
            initialContentMetric,
            saturatedContentMetric,
            initialDeficitMetric,
            suctionMetric,
            conductivityMetric,
            percentImperviousMetric);
      }

      BooleanCellRenderer valueRenderer = new BooleanCellRenderer();
      valueRenderer.setCentered(true);
      valueRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

      // One renderer instance serves all eight columns, while each column still gets its own text
      // field and editor adapter.
      final TableCellRenderer cellRenderer = valueRenderer;

      columns.forEach(column -> {
         // Nothing catches here, so a title absent from the table makes getColumn throw
         // IllegalArgumentException and stops the setup.
         TableColumn c = getColumn(column);
         ClipboardTextField field = new ClipboardTextField();
         field.setHorizontalAlignment(SwingConstants.RIGHT);
         c.setCellEditor(new CellEditorAdapter(field));
         c.setCellRenderer(cellRenderer);
      });
   }
}
