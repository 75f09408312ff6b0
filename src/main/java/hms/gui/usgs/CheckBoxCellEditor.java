package hms.gui.usgs;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * CheckBoxCellEditor is a cell editor for checkboxes in the table
 *
 */
class CheckBoxCellEditor extends DefaultCellEditor
{
  CheckBoxCellEditor(JCheckBox editor)
  {
    super(editor);
    // Centered so the edited box lines up with the rendered one.
    editor.setHorizontalAlignment(SwingConstants.CENTER);
  }
}
