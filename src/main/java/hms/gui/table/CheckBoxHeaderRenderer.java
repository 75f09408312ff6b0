/*
 * Renders a header cell as a select-all checkbox tied to the model's first column. A click reaches
 * the box through HeaderClickListener and writes the box's state into column 0 of every visible
 * row. Any model change recomputes the box from whether all visible rows are included, then
 * repaints the header.
 */
package hms.gui.table;

import hms.gui.basin.BoundedParam;
import hms.gui.basin.ZonalParameterTableModel;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A renderer to be used as the table header
 *
 */
public class CheckBoxHeaderRenderer implements TableCellRenderer {

    final JCheckBox selectAllBox;

    public CheckBoxHeaderRenderer(ZonalParameterTableModel model, JTableHeader header){
        // The label is read from the model's column 0 name once, at construction, and does not
        // follow later renames.
        this.selectAllBox = new JCheckBox(model.getColumnName(0));
        this.selectAllBox.setSelected(false);
        this.selectAllBox.setHorizontalAlignment(SwingConstants.CENTER);

        this.selectAllBox.addActionListener((e) -> {
            var selected = this.selectAllBox.isSelected();
            // Row indexes here count visible rows, so the model's setValueAt must address rows in
            // the same visible order.
            for (int rowIdx = 0; rowIdx < model.getVisibleRows().size(); rowIdx++) {
                model.setValueAt(selected, rowIdx, 0);
            }
        });

        header.addMouseListener(new HeaderClickListener(this, header));

        // Deferred with invokeLater so the box is recomputed after the current event finishes. An
        // empty visible list makes allMatch true, so the box then shows checked. The header needs
        // the repaint because it paints a snapshot of the box, not a live component.
        model.addTableModelListener((event)-> SwingUtilities.invokeLater(()-> {
            this.selectAllBox.setSelected(
                    model.getVisibleRows().stream().allMatch(BoundedParam::isIncluded));

            header.repaint();
        }));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        // The same checkbox is returned whatever the value, row or column.
        return this.selectAllBox;
    }
}
