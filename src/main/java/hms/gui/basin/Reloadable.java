package hms.gui.basin;

/**
 * An editor that can show its model's current values again, dropping unapplied edits.
 */
public interface Reloadable {

   /**
    * Loads the fields from the model.
    */
   void reload();
}
