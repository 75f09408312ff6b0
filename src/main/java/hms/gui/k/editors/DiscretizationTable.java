/*
 * Shows basin elements' discretization columns, rendering the subbasin and file columns with one
 * shared BooleanCellRenderer that highlights modified cells, then applying the common table setup.
 */
package hms.gui.k.editors;

import hms.Messages;
import hms.gui.GuiUtils;
import hms.gui.table.BooleanCellRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscretizationTable extends BasinTable {

  private static final Logger LOGGER = Logger.getLogger(DiscretizationTable.class.getName());

  public DiscretizationTable(BasinTypeHolder elements) {
    super(elements);
  }

  @Override
  void configureRenderers() {
    final List<String> columnsWithCheckBoxes =
        new ArrayList<>(
            Arrays.asList(
                Messages.getString("Global_Discretization_Subbasin"),
                Messages.getString("Global_Discretization_File")));
    final var booleanCellRenderer = new BooleanCellRenderer();
    booleanCellRenderer.setHighlightModified(true);
    columnsWithCheckBoxes.forEach(
        columnName -> {
          // getColumn throws IllegalArgumentException when no column has that header; the error is
          // logged and the loop still configures the other column.
          try {
            getColumn(columnName).setCellRenderer(booleanCellRenderer);
          } catch (IllegalArgumentException e) {
            LOGGER
                .log(Level.SEVERE, e, e::getMessage);
          }
        });

    GuiUtils.configureTable(this);
  }

  @Override
  public void refresh() {
    // Adds nothing to the base refresh.
    super.refresh();
  }
}
