package hms.gui.element.file;

import hms.model.data.DataStore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableCellEditor;

/**
 * Edits the DSS file of a table row: the path can be typed, or chosen in a file chooser opened
 * from the button beside it. The chosen path is also handed to the row.
 */
public class DssFileCellEditor extends AbstractCellEditor implements TableCellEditor {

  private final DssFileEntry entry;
  private final JPanel panel = new JPanel(new BorderLayout());
  private final JTextField field = new JTextField();
  private String[] extensions = new String[0];

  /**
   * @param entry the row whose file is edited
   */
  public DssFileCellEditor(DssFileEntry entry) {
    this.entry = entry;
    JButton browse = new JButton("...");
    browse.addActionListener(e -> choose());
    field.addActionListener(e -> stopCellEditing());
    panel.add(field, BorderLayout.CENTER);
    panel.add(browse, BorderLayout.EAST);
  }

  /**
   * @param extensions the extensions of the files the chooser offers, without dots; none offers
   *     every file
   */
  public void setExtensions(String[] extensions) {
    this.extensions = extensions == null ? new String[0] : extensions.clone();
  }

  /**
   * Opens the chooser in the folder of the current file, or of the last folder used.
   */
  private void choose() {
    String current = field.getText();
    File start = current == null || current.isBlank() ? null : new File(current);
    JFileChooser chooser = new JFileChooser(start != null && start.getParentFile() != null
        ? start.getParentFile() : lastDirectory());
    if (extensions.length > 0) {
      chooser.setFileFilter(new FileNameExtensionFilter(Arrays.toString(extensions), extensions));
    }
    if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
      String path = chooser.getSelectedFile().getAbsolutePath();
      field.setText(path);
      entry.setDssFileName(path);
      stopCellEditing();
    } else {
      cancelCellEditing();
    }
  }

  /**
   * @return the folder last used in the program, or null when there is none
   */
  private static File lastDirectory() {
    String directory = DataStore.getInstance().getLastDirectory();
    return directory == null ? null : new File(directory);
  }

  @Override
  public Object getCellEditorValue() {
    return field.getText();
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
      int row, int column) {
    field.setText(value == null ? entry.getDssFileName() : value.toString());
    return panel;
  }
}
