package hms.gui.table;

/**
 * A cell value that may be unset; an unset value shows as a blank cell.
 */
public interface CheckableValue {

   /**
    * Whether the value is set.
    *
    * @return true where set
    */
   boolean isSet();
}
