package hms.gui.basin;

/**
 * A panel that checks its input before the edits are applied.
 */
public interface ValidatingPanel {

   /**
    * @return true when every field holds an acceptable value
    */
   boolean validateInput();
}
