package hms.gui.widgets;

import java.awt.Font;

import javax.swing.JLabel;

import hec.heclib.util.HecDouble;

/**
 * The label that names a field of an editor form. It shows its text, followed by the units of
 * the field's value where the field has units. A label for a field that must hold a value is
 * shown in bold, so a reader sees at once which fields a form needs.
 */
public class FormLabel extends JLabel {

   /** The text shown before the units. */
   private String labelText;

   /** The units shown after the text, or null for none. */
   private String units;

   /**
    * Create a label for an optional field.
    *
    * @param text the text of the label
    */
   public FormLabel(String text) {
      this(text, false);
   }

   /**
    * Create a label.
    *
    * @param text the text of the label
    * @param required true where the field must hold a value
    */
   public FormLabel(String text, boolean required) {
      super();
      this.labelText = text == null ? "" : text;
      setBold(required);
      refreshText();
   }

   /**
    * Set the text shown before the units.
    *
    * @param text the new text
    */
   public void setLabelText(String text) {
      this.labelText = text == null ? "" : text;
      refreshText();
   }

   /**
    * Set the text shown before the units; the same as {@link #setLabelText(String)}.
    *
    * @param text the new text
    */
   public void setTitle(String text) {
      setLabelText(text);
   }

   /**
    * Set the text shown before the units; the same as {@link #setLabelText(String)}.
    *
    * @param text the new text
    */
   public void setCaption(String text) {
      setLabelText(text);
   }

   /**
    * Set the text shown before the units; the same as {@link #setLabelText(String)}.
    *
    * @param text the new text
    */
   public void setTitleText(String text) {
      setLabelText(text);
   }

   /**
    * Show a value in place of the text, where the label displays a value rather than names a
    * field.
    *
    * @param value the value, or null for none
    */
   public void setValue(String value) {
      setLabelText(value);
   }

   /**
    * Show a value in place of the text; the same as {@link #setValue(String)}.
    *
    * @param value the value, or null for none
    */
   public void setValueText(String value) {
      setValue(value);
   }

   /**
    * Take the number of the field this label names. The label keeps its text, since the editors
    * that call this set the field's name on the label and show the number in the field beside it.
    *
    * @param value the number, or null for none
    */
   public void setValue(HecDouble value) {
      // Nothing to show: the field beside the label shows the number.
   }

   /**
    * Set the units shown after the text.
    *
    * @param units the units, or null or empty for none
    */
   public void setUnits(String units) {
      this.units = units;
      refreshText();
   }

   /**
    * Set the units shown after the text; the same as {@link #setUnits(String)}.
    *
    * @param units the units, or null or empty for none
    */
   public void setUnit(String units) {
      setUnits(units);
   }

   /**
    * Show the label in bold or plain type.
    *
    * @param bold true for bold
    */
   public void setBold(boolean bold) {
      Font font = getFont();
      if (font != null) {
         setFont(font.deriveFont(bold ? font.getStyle() | Font.BOLD : font.getStyle() & ~Font.BOLD));
      }
   }

   /**
    * Mark whether the field of this label takes input now: an inactive label is greyed.
    *
    * @param active true where the field takes input
    */
   public void setActive(boolean active) {
      setEnabled(active);
   }

   /**
    * Tell whether the field of this label takes input now.
    *
    * @return true where the label is not greyed
    */
   public boolean isActive() {
      return isEnabled();
   }

   /**
    * Join the text and the units into the displayed text.
    */
   private void refreshText() {
      if (units == null || units.isEmpty()) {
         setText(labelText);
      } else if (labelText.endsWith(":")) {
         // The units go inside a closing colon, so the colon still leads to the field.
         setText(labelText.substring(0, labelText.length() - 1) + " (" + units + "):");
      } else {
         setText(labelText + " (" + units + ")");
      }
   }
}
