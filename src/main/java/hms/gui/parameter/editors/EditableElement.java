package hms.gui.parameter.editors;

/**
 * A row of the table of a basin element query whose three parameters can be set, such as the
 * Clark parameters of a subbasin set from a wizard's results.
 */
public interface EditableElement {

   /**
    * The name of the element of the row.
    *
    * @return the name
    */
   String getName();

   /**
    * Set the first parameter of the row.
    *
    * @param value the value, as the table shows it
    */
   void setPrimary(String value);

   /**
    * Set the second parameter of the row.
    *
    * @param value the value, as the table shows it
    */
   void setSecondary(String value);

   /**
    * Set the third parameter of the row.
    *
    * @param value the value, as the table shows it
    */
   void setTertiary(String value);
}
