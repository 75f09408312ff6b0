package hms.gui;

import java.awt.Font;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Writes messages into a styled document, one a line, each in the style of its kind (error,
 * warning, note). The text takes the family of the display font and the size the program's
 * settings give.
 */
public class StyledTextWriter {

   /** The document written to. */
   private final Document document;

   /** The family of the text. */
   private final String family;

   /** The size of the text. */
   private final int size;

   /**
    * Create a writer.
    *
    * @param document the document written to
    * @param displayFont the font whose family the text takes
    * @param settingsFont the font whose size the text takes
    */
   public StyledTextWriter(Document document, Font displayFont, Font settingsFont) {
      this.document = document;
      this.family = displayFont.getFamily();
      this.size = settingsFont != null ? settingsFont.getSize() : displayFont.getSize();
   }

   /**
    * Write a message as a line at the end of the document.
    *
    * @param message the message
    * @param style the style of its kind
    * @throws BadLocationException where the document refuses the text
    */
   public void write(String message, AttributeSet style) throws BadLocationException {
      SimpleAttributeSet attributes = new SimpleAttributeSet(style);
      StyleConstants.setFontFamily(attributes, family);
      StyleConstants.setFontSize(attributes, size);
      document.insertString(document.getLength(), message.endsWith("\n") ? message : message + "\n",
            attributes);
   }

   /**
    * Write a message as a line at the end of the document; the same as
    * {@link #write(String, AttributeSet)}.
    *
    * @param message the message
    * @param style the style of its kind
    * @throws BadLocationException where the document refuses the text
    */
   public void append(String message, AttributeSet style) throws BadLocationException {
      write(message, style);
   }
}
