package hms.gui.widgets;

/**
 * A plain text field of an import form, as wide as the text it takes.
 */
public class InputField extends ValueField {

   /**
    * Create an empty field.
    *
    * @param columns the width of the field in characters
    */
   public InputField(int columns) {
      super(columns);
   }
}
