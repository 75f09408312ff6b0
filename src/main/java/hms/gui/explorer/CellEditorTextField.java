package hms.gui.explorer;

import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * The text field in which a tree node is renamed, framed by the tree's editor border.
 */
class CellEditorTextField extends JTextField {

    /**
     * @param editor the cell editor that the field serves
     * @param border the tree's editor border, or null
     */
    CellEditorTextField(ProjectListCellEditor editor, Border border) {
        setBorder(border);
    }
}
