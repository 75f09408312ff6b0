package hms.gui.table;

/**
 * The check box of a table row, such as the box that turns on an override for the row.
 */
public class CheckBoxValue {

   /** Whether the box is checked. */
   private final boolean checked;

   /**
    * Create the value of a box.
    *
    * @param checked whether the box is checked
    */
   public CheckBoxValue(boolean checked) {
      this.checked = checked;
   }

   /**
    * Whether the box is checked.
    *
    * @return true where checked
    */
   public boolean isChecked() {
      return checked;
   }

   @Override
   public String toString() {
      return Boolean.toString(checked);
   }
}
