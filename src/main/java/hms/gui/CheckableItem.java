package hms.gui;

/**
 * An entry of a list of check boxes, such as a forecast chosen for a batch compute: its label,
 * a detail shown beside it, a tooltip, and whether it is checked.
 */
public interface CheckableItem {

   /**
    * The name of the item.
    *
    * @return the name
    */
   String getName();

   /**
    * The name of the compute the item belongs to.
    *
    * @return the compute name
    */
   String getComputeName();

   /**
    * The text beside the check box.
    *
    * @return the label
    */
   String getLabel();

   /**
    * The detail shown in parentheses after the label.
    *
    * @return the detail, empty for none
    */
   String getDetail();

   /**
    * The tooltip of the check box.
    *
    * @return the tooltip, or null or empty for none
    */
   String getTooltip();

   /**
    * Whether the item is checked.
    *
    * @return true where checked
    */
   boolean isChecked();

   /**
    * Check or clear the item.
    *
    * @param checked true to check
    */
   void setChecked(boolean checked);
}
