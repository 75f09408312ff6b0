package hms.gui;

/**
 * A part of an editor that listens to the model; it is disposed when the editor closes, so it
 * stops listening.
 */
public interface Disposable {

   /**
    * Stop listening and release what the part holds.
    */
   void dispose();
}
