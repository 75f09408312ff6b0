package hms.gui;

/**
 * A panel that a results window shows; the window disposes the panel when it closes.
 */
public interface TitledView {

   /**
    * Release the listeners and data that the panel holds.
    */
   void dispose();
}
