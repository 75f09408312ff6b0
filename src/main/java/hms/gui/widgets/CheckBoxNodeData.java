package hms.gui.widgets;

/**
 * The user object of a node of a {@link CheckBoxTree}: a name and whether it is checked.
 */
public class CheckBoxNodeData {

   /** The name shown beside the check box. */
   private final String text;

   /** Whether the box is checked. */
   private boolean checked;

   /**
    * Create the data of a node.
    *
    * @param text the name shown
    * @param checked whether the box starts checked
    */
   public CheckBoxNodeData(String text, boolean checked) {
      this.text = text;
      this.checked = checked;
   }

   /**
    * The name shown beside the check box.
    *
    * @return the name
    */
   public String getText() {
      return text;
   }

   /**
    * Whether the box is checked.
    *
    * @return true where checked
    */
   public boolean isChecked() {
      return checked;
   }

   /**
    * Check or clear the box.
    *
    * @param checked true to check
    */
   public void setChecked(boolean checked) {
      this.checked = checked;
   }

   @Override
   public String toString() {
      return text;
   }
}
