package hms.gui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import hms.Messages;
import hms.gui.colors.GraphColor;
import mil.army.usace.hec.vortex.geo.VectorUtils;

/**
 * A ComboBox which visually indicates when the value has changed and when the
 * new value is invalid. The value of the combobox is considered valid if it is
 * an item in the dropdown list.
 * <p>
 * A JComboBox is a compound component consisting of a JButton, JPopupWindow, a
 * Renderer, and an Editor. This class watches for changes to the editor text in
 * reponse to the user's actions and updates the status text and color.
 * 
 */
public class PersistentComboBox extends JComboBox<String> {

   private static final Logger logger = Logger.getLogger(PersistentComboBox.class.getName());

   private String savedValue;

   /**
    * Create a combobox which indicates whether the value has been changed or
    * is invalid.
    */
   public PersistentComboBox() {
      // Editable so that typed text which is not among the items is accepted and then shown as
      // invalid rather than rejected.
      setEditable(true);

      // We monitor changes to the content to visually indicate any change
      // of status.
      //
      if (getEditor().getEditorComponent() instanceof JTextField) {
         JTextField editor = (JTextField)getEditor().getEditorComponent();
         editor.getDocument().addDocumentListener(new ComboBoxDocumentListener(this));
      }
   }

   /**
    * Saves the value for the object so that we know to compare it
    * to the current value when indicating status.
    * 
    * @param newValue the original value of this object
    */
   public void setSavedValue(String newValue) {
      // The saved value is stored before the selection so that the refresh triggered below
      // compares against the new saved value.
      savedValue = newValue;
      setSelectedItem(savedValue);
   }

   /**
    * Changes the item that is currently displayed on this field.
    */
   @Override
   public void setSelectedItem(Object anItem) {
      super.setSelectedItem(anItem);
      // Dropdown picks by the user also pass through here, so every selection refreshes the color
      // and tooltip.
      refreshStatus();
   }

   /**
    * Indicate whether the value is valid or invalid.
    */
   final void refreshStatus() {
      // Deferred to the event dispatch thread after the current event, so the editor text read by
      // getCurrentText has caught up with the new selection.
      SwingUtilities.invokeLater(() -> {
         Color color = getStatusColor();
         setForeground(color);

         // The editor is a separate component with its own foreground, so coloring the combo alone
         // would not recolor the typed text.
         Component editor = getEditor().getEditorComponent();
         if (editor != null) {
            editor.setForeground(color);
         }

         setToolTipText(getStatusTooltip());
      });
   }

   /**
    * The status color depends upon whether the value has been modified
    * or is invalid.
    * 
    * @return the color to indicate on the text box
    */
   private Color getStatusColor() {
      // Modified takes precedence over invalid. A null color makes the component fall back to its
      // default foreground.
      if (isModified()) {
         return UIManager.getColor("TextField.modified");
      } else if (isInvalid()) {
         return GraphColor.RED.forCurrentTheme();
      } else {
         return null;
      }
   }

   /**
    * The tooltip depends upon the status of the text field.
    * 
    * @return the help text
    */
   private String getStatusTooltip() {
      if (isModified()) {
         return Messages.get("PersistentComboBox_Modified_TT");
      } else if (isInvalid()) {
         return Messages.get("PersistentComboBox_Invalid_TT");
      } else if (savedValue != null) {
         return Messages.get("PersistentComboBox_Valid_TT");
      } else {
         return null;
      }
   }

   /**
    * The edit value is invalid if it is not an item in the dropdown list.
    * 
    * @return true when the combobox value is invalid
    */
   private boolean isInvalid() {
      // Without a saved value there is no status at all: never invalid, never modified, no
      // tooltip.
      if (savedValue == null)
         return false;

      ComboBoxModel model = getModel();
      for (int count = 0; count < model.getSize(); count += 1) {
         // Exact, case-sensitive match against the items, so surrounding spaces make the text
         // invalid.
         if (Objects.equals(model.getElementAt(count), getCurrentText())) {
            return false;
         }
      }

      return true;
   }

   /**
    * Check whether the current value differs from its original value.
    * 
    * @return true when the combobox value has changed
    */
   private boolean isModified() {
      if (savedValue == null)
         return false;

      return !(Objects.equals(getCurrentText(), savedValue));
   }

   /**
    * Gets the contents of this combo box when the user is actively editing
    * the text or a String representation of the current value.
    * 
    * @return the current text of this combo box
    */
   private String getCurrentText() {
      // While editing, the typed text is not yet the selected item, so it is read from the editor
      // itself.
      if (isEditable() && getEditor().getEditorComponent() instanceof JTextField) {
         JTextField editor = (JTextField)getEditor().getEditorComponent();
         return editor.getText();
      } else {
         Object selected = getSelectedItem();
         // A null selection reads as an empty string so the comparisons never see null.
         return selected != null ? selected.toString() : "";
      }
   }

   /**
    * Reload the contents of the dropdown menu which follows the edit box. The
    * dropdown is filled only when the file contained in the text field exists
    * and is readable as a vector file; otherwise it is emptied.
    * 
    * @param field the field for the file path
    * @param options the vector field names to try for default
    */
   public void reloadFields(JTextField field, List<String> options) {
      // Trimmed, so a path made only of whitespace counts as no path.
      String value = field.getText().trim();

      // No file path: empty the dropdown and restore the saved value.
      if (value.isEmpty()) {
         // Every early return empties the list and keeps the saved value. With no items, that
         // value then shows as invalid.
         setModel(new DefaultComboBoxModel<>(new String[0]));

         if (savedValue != null) {
            setSelectedItem(savedValue);
         }
         return;
      }

      // The vector file must exist and be readable to lookup field attributes
      java.nio.file.Path vector = java.nio.file.Paths.get(value);
      if (!Files.exists(vector) || !Files.isReadable(vector)) {
         setModel(new DefaultComboBoxModel<>(new String[0]));

         if (savedValue != null) {
            setSelectedItem(savedValue);
         }
         return;
      }

      // Linked hash set removes any duplicates from the list and retains
      // insertion order.
      //
      Set<String> fields;
      try {
         // Any failure reading the file is logged and handled exactly like a missing file.
         fields = new LinkedHashSet<>(VectorUtils.getFields(vector));
      } catch (Exception e) {
         logger.log( Level.WARNING, e, e::getMessage);
         setModel(new DefaultComboBoxModel<>(new String[0]));

         if (savedValue != null) {
            setSelectedItem(savedValue);
         }
         return;
      }

      // The generator yields a String[] array rather than an Object array.
      setModel(new DefaultComboBoxModel<>(fields.toArray(String[]::new)));

      // A saved value takes precedence over any default selection.
      if (savedValue != null) {
         // The saved value is kept even when the file lacks that field; it then shows as invalid.
         setSelectedItem(savedValue);
         return;
      }

      // Select the first field which matches the list of default names,
      // otherwise the first field of the layer, if any.
      String initialSelection = (String)options.stream() //
            .filter(fields::contains)
            .findFirst()
            .orElse(fields.stream().findFirst().orElse(""));
      if (!initialSelection.isEmpty()) {
         setSelectedItem(initialSelection);
      }
   }

   /**
    * Reload the dropdown from the file named in a field; the same as
    * {@link #reloadFields(JTextField, List)}.
    *
    * @param field the field for the file path
    * @param options the vector field names to try for default
    */
   public void loadColumns(JTextField field, List<String> options) {
      reloadFields(field, options);
   }

   /**
    * Reload the dropdown from the file named in a field; the same as
    * {@link #reloadFields(JTextField, List)}.
    *
    * @param field the field for the file path
    * @param options the vector field names to try for default
    */
   public void populateFrom(JTextField field, List<String> options) {
      reloadFields(field, options);
   }
}
