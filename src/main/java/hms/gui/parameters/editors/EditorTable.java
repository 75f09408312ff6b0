package hms.gui.parameters.editors;

import java.util.List;

import javax.swing.table.TableModel;

import hms.gui.table.BasinTable;

/**
 * The table a basin element query builds: one row for each element the query selected, edited
 * in place like any {@link BasinTable}.
 */
public abstract class EditorTable extends BasinTable {

   /**
    * Create a table of a model.
    *
    * @param model the model of the rows
    */
   protected EditorTable(TableModel model) {
      super(model);
   }

   /**
    * The rows of the table, in their order.
    *
    * @return the rows
    */
   public abstract List<?> getRows();
}
