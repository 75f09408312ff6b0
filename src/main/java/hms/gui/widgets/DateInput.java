package hms.gui.widgets;

/**
 * The field of an editor form that holds a date as text. It remembers the date it was loaded
 * with and can be marked invalid, as any {@link ValueField}.
 */
public class DateInput extends ValueField {

   /**
    * Create a field loaded with a date.
    *
    * @param text the date as text
    * @param columns the width of the field in characters
    */
   public DateInput(String text, int columns) {
      super(text, columns);
   }
}
