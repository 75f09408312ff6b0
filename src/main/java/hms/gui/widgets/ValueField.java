package hms.gui.widgets;

import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.UIManager;

import hms.gui.colors.GraphColor;

/**
 * The text field of an editor form that holds one value as text. It remembers the text it was
 * loaded with, so the form can tell whether the user changed it and needs saving, and it shows
 * a modified value and an invalid value in their own colors.
 */
public class ValueField extends JTextField {

   /** The text the field was loaded with; the user's edits are compared with it. */
   private String originalText;

   /** Whether the owner found the current text invalid. */
   private boolean invalid;

   /**
    * Create an empty field.
    *
    * @param columns the width of the field in characters
    */
   public ValueField(int columns) {
      this("", columns);
   }

   /**
    * Create a field loaded with a text.
    *
    * @param text the text the field starts with, and compares edits with
    * @param columns the width of the field in characters
    */
   public ValueField(String text, int columns) {
      super(text, columns);
      this.originalText = getText();
      // Each edit refreshes the color, so a changed value shows while it is typed.
      getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
         @Override
         public void insertUpdate(javax.swing.event.DocumentEvent e) {
            updateDisplay();
         }

         @Override
         public void removeUpdate(javax.swing.event.DocumentEvent e) {
            updateDisplay();
         }

         @Override
         public void changedUpdate(javax.swing.event.DocumentEvent e) {
            updateDisplay();
         }
      });
   }

   /**
    * Load the field with a value: the text is shown and becomes the text that edits are
    * compared with.
    *
    * @param text the text of the value, or null for none
    */
   public void setValue(String text) {
      originalText = text == null ? "" : text;
      setText(originalText);
   }

   /**
    * Load the field with a value; the same as {@link #setValue(String)}.
    *
    * @param text the text of the value
    */
   public void setValueText(String text) {
      setValue(text);
   }

   /**
    * Load the field with a value; the same as {@link #setValue(String)}.
    *
    * @param text the text of the value
    */
   public void setOriginalText(String text) {
      setValue(text);
   }

   /**
    * Load the field with a value; the same as {@link #setValue(String)}.
    *
    * @param text the text of the value
    */
   public void setFieldText(String text) {
      setValue(text);
   }

   /**
    * Load the field with a value; the same as {@link #setValue(String)}.
    *
    * @param text the text of the value
    */
   public void setDisplayedValue(String text) {
      setValue(text);
   }

   /**
    * Load the field with a value; the same as {@link #setValue(String)}.
    *
    * @param text the text of the value
    */
   public void setInitialText(String text) {
      setValue(text);
   }

   /**
    * Load the field with a value; the same as {@link #setValue(String)}.
    *
    * @param text the text of the value
    */
   public void setDisplayValue(String text) {
      setValue(text);
   }

   /**
    * Load the field with a value; the same as {@link #setValue(String)}.
    *
    * @param text the text of the value
    */
   public void updateText(String text) {
      setValue(text);
   }

   /**
    * The text in the field.
    *
    * @return the current text
    */
   public String getValue() {
      return getText();
   }

   /**
    * Tell whether the user changed the text since the field was loaded.
    *
    * @return true where the text differs from the loaded text
    */
   public boolean isModified() {
      return !Objects.equals(getText(), originalText);
   }

   /**
    * Mark the text invalid or valid; {@link #updateDisplay()} shows the mark.
    *
    * @param invalid true where the owner could not use the text
    */
   public void setInvalid(boolean invalid) {
      this.invalid = invalid;
   }

   /**
    * Show the state of the field in its text color: invalid text in red, a changed value in the
    * theme's color for modified fields.
    */
   public void updateDisplay() {
      if (invalid) {
         setForeground(GraphColor.RED.forCurrentTheme());
      } else if (isModified()) {
         setForeground(UIManager.getColor("TextField.modified"));
      } else {
         setForeground(UIManager.getColor("TextField.foreground"));
      }
   }
}
