/*
 * Table model whose rows are DiscretizationEditor items: column 0 shows the subbasin name and is
 * read-only, column 1 shows and edits the pending file path.
 */
package hms.gui.k.editors;

import hms.Messages;

import java.util.Collections;
import java.util.List;

public class DiscretizationTableModel extends DiscretizationTableModelBase {

  DiscretizationTableModel(BasinTypeContext basins) {
    super(basins);

    this.columnClasses = new Class[] {String.class, String.class};
    this.columnNames = new String[] {
        Messages.getString("Global_Discretization_Subbasin"),
        Messages.getString("Global_Discretization_File")
    };
  }

  @Override
  public List<String> getRowKeys() {
    // No row keys are supplied for this table.
    return Collections.emptyList();
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    final DiscretizationEditor editor = (DiscretizationEditor) items.get(rowIndex);

    // Only the path column is written; setPathToFile ignores paths that do not exist, so such an
    // edit leaves the cell showing the old path.
    if (1 == columnIndex) {
      editor.setPathToFile((String) value);
    }
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    final DiscretizationEditor editor = (DiscretizationEditor) items.get(rowIndex);

    if (0 == columnIndex) {
      return editor.getName();
    } else if (1 == columnIndex) {
      return editor.getPathToFile();
    }

    return null;
  }

  @Override
  public boolean isCellModified(int rowIndex, int columnIndex) {
    final DiscretizationEditor editor = (DiscretizationEditor) items.get(rowIndex);

    // The name column never shows as modified, the path column compares against the model, and any
    // other index reports modified.
    if (0 == columnIndex) return false;
    else if (1 == columnIndex) return editor.isPathToFileChanged();

    return true;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return columnIndex != 0;
  }
}
