package hms.gui.basin;

/**
 * An editor whose edited values can be written back to its model.
 */
public interface Applyable {

   /**
    * Writes the edited values to the model.
    */
   void apply();
}
