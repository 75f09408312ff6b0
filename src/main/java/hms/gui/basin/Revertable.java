package hms.gui.basin;

/**
 * An editor whose edits are either applied to the model or left to be replaced by the model's
 * values.
 */
public interface Revertable {

   /**
    * Writes the edits to the model.
    */
   void apply();

   /**
    * @return true when there are edits not yet applied
    */
   boolean hasChanges();
}
