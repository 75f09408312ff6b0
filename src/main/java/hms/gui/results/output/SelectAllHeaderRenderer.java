/*
 * Draws one check box as the table header cell and keeps it tied to the model. Clicking the first
 * header column toggles it, toggling it includes or excludes all visible rows, and model changes
 * bring it back in line with the rows.
 */
package hms.gui.results.output;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class SelectAllHeaderRenderer implements TableCellRenderer {
    final OutputControlTableModel tableModel;
    final JTableHeader header;
    final JCheckBox selectAllBox;

    public SelectAllHeaderRenderer(OutputControlTableModel tableModel, JTableHeader header) {
        selectAllBox = new JCheckBox(tableModel.getColumnName(0));
        // Starts checked only when every row, visible or not, is included.
        selectAllBox.setSelected(tableModel.allIncluded());
        selectAllBox.setHorizontalAlignment(SwingConstants.CENTER);
        this.tableModel = tableModel;
        this.header = header;
        selectAllBox.addItemListener(new SelectAllItemListener(this));
        header.addMouseListener(new HeaderClickListener(this));
        this.tableModel.addTableModelListener(new SelectAllModelListener(this));
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return selectAllBox;
    }
}
