package hms.gui;

/**
 * A panel that a results window shows; the window disposes the panel when it closes.
 */
public interface TitledView {

   /**
    * Release the listeners and data that the panel holds.
    */
   void dispose();

   /**
    * Close the panel as its window closes. A panel that holds edits first asks whether to keep
    * them; one that holds none is only disposed.
    */
   default void requestClose() {
      dispose();
   }
}
