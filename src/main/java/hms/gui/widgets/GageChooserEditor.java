package hms.gui.widgets;

import hms.Icons;
import hms.gui.MChooserDialog;
import hms.model.data.DataStore;
import hms.model.data.DataPaths;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for gage tables uses a text field with a chooser button to allow
 * the user to select a gage. Editing is initiated by double clicking on the
 * cell in the table.
 * <p>
 * Flow gage records in the data store are added to the list of available gage
 * partBs in addition to those found in the data paths.
 *
 */
public class GageChooserEditor extends AbstractCellEditor implements TableCellEditor {

   private final JDialog owner;
   private final JPanel panel;

   private final JTextField textField;

   /*
    * Construct a cell editor which allows the user to edit a gage table cell
    * using a chooser dialog to select gages.
    * 
    * @param owner the dialog which owns the chooser dialog
    * 
    * @param initialText an optional string representing the initial cell value.
    */
   public GageChooserEditor(JDialog owner, String initialText) {
      this.owner = owner;

      // The field keeps its own text between edits; the cell value passed to the editor is never
      // copied into it.
      textField = new JTextField(initialText);

      JButton button = new JButton(Icons.get("DIALOG_GageChooser"));
      // Fixed at 20 x 20 so the box layout does not stretch the button.
      button.setMinimumSize(new Dimension(20, 20));
      button.setMaximumSize(new Dimension(20, 20));
      button.setPreferredSize(new Dimension(20, 20));
      button.addActionListener(e -> showGageChooser());

      panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
      panel.add(textField);
      panel.add(button);
      panel.add(Box.createHorizontalGlue());
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // The table's value is ignored; the panel shows whatever the text field already holds.
      return panel;
   }

   @Override
   public Object getCellEditorValue() {
      // The committed value is the raw field text, not a value looked up in the choices.
      return textField.getText();
   }

   @Override
   public boolean isCellEditable(EventObject evt) {
      if (evt instanceof MouseEvent) {
         // Only a double click starts editing; key presses and other events never do.
         return ((MouseEvent) evt).getClickCount() >= 2;
      } else {
         return false;
      }
   }

   /**
    * Shows the dialog to allow the user to choose a gage. Flow gage records in
    * the data store are added to the list of gage partBs in addition to those
    * found in the data paths.
    */
   private void showGageChooser() {
      // TreeMap keeps the choices sorted by name. A flow gage record with the same name as a path
      // entry replaces that entry.
      Map<String, String> choices = new TreeMap<>(DataPaths.getGagePaths());

      // Flow gage records in the data store appear in the choice list
      for (SeriesRecord record : DataStore.records().recordsOfType(GageType.FLOW_GAGE)) {
         choices.put(record.getName(), record.getPartB());
      }

      // The chooser is handed the text field, so the choice is made against the editor's own
      // field.
      MChooserDialog dialog = new MChooserDialog(owner, MChooserDialog.GAGE_TYPE, textField, choices);
      dialog.showDialog();
   }

}
