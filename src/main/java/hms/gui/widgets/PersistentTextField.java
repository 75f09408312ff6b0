package hms.gui.widgets;

import java.awt.Color;
import java.util.Objects;
import java.util.function.Predicate;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import hms.Messages;
import hms.gui.colors.GraphColor;

/**
 * A text field which shows a persistent status over its contents, providing an
 * color-coded visual indicator of whether the value was modified vs. its
 * original one or is invalid. It reuses the look and feel of Swing JTextField
 * objects.
 * 
 */
public class PersistentTextField extends JTextField {

   /**
    * Malformed path text counts as invalid instead of throwing. A directory also fails the test.
    */
   private static final Predicate<String> REGULAR_FILE_TEST = s -> {
      try {
         return java.nio.file.Files.isRegularFile(java.nio.file.Path.of(s));
      } catch (java.nio.file.InvalidPathException ex) {
         return false;
      }
   };
   
   private final Predicate<String> validator;
   private String savedText;

   /**
    * Create a persistent textfield which is valid when it names an existing
    * regular file.
    */
   public PersistentTextField() {
      this(REGULAR_FILE_TEST);
   }
   
   /**
    * Create a persistent textfield whose validity is given by the validator.
    *
    * @param validator the test applied to the current text
    */
   public PersistentTextField(Predicate<String> validator) {
      // Stored before the status is computed below, because isInvalid uses it.
      this.validator = validator;
      // No text is saved yet, so this clears the color and tooltip; a status appears only after
      // setSavedText.
      setForeground(getStatusColor());
      setToolTipText(getStatusTooltip());

      getDocument().addDocumentListener(new TextFieldDocumentListener(this));
   }

   /**
    * Save the original text value for comparison with the current one.
    *
    * @param savedText the saved text for the text field
    */
   public void setSavedText(String savedText) {
      this.savedText = savedText;
      // setText refreshes immediately, and the document listener queues a second deferred refresh.
      setText(savedText);
   }

   /**
    * Update the text for the text field and refresh its status.
    *
    * @param text the new text for the text field
    */
   @Override
   public void setText(String text) {
      super.setText(text);
      // Refreshed synchronously so the status is right at once, without waiting for the queued
      // refresh from the document listener.
      setForeground(getStatusColor());
      setToolTipText(getStatusTooltip());
   }

   /**
    * Refresh the visual indicator of whether the text has changed from the
    * original.
    */
   final void refreshStatus() {
      // Document events arrive in the middle of an edit; deferring reads the text after that edit
      // has finished.
      SwingUtilities.invokeLater(() -> {
         setForeground(getStatusColor());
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
      // Modified takes precedence over invalid; null falls back to the default foreground.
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
         return Messages.get("PersistentTextField_Modified_TT");
      } else if (isInvalid()) {
         return Messages.get("PersistentTextField_Invalid_TT");
      } else if (savedText != null) {
         return Messages.get("PersistentTextField_Valid_TT");
      } else {
         return null;
      }
   }

   /**
    * The validation state depends upon whether the current text passes the
    * validator.
    * 
    * @return true if the current text fails the validator
    */
   private boolean isInvalid() {
      // No saved text means no status, even when the validator would reject the text.
      if (savedText == null) {
         return false;
      }

      return !validator.test(getText());
   }

   /**
    * Whether the current value differs from its original value.
    * 
    * @return true if the text differs from the saved text
    */
   private boolean isModified() {
      if (savedText == null) {
         return false;
      }

      return !Objects.equals(getText(), savedText);
   }

}
