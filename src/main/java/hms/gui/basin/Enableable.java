package hms.gui.basin;

/**
 * An editor attached to model listeners while it is shown.
 */
public interface Enableable {

   /**
    * Stops listening to the model.
    */
   void detach();
}
