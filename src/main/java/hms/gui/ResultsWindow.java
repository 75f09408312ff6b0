package hms.gui;

/**
 * A window that shows the results of a compute: a graph, a table or a summary.
 */
public interface ResultsWindow {

   /**
    * Close the window and release what it holds.
    */
   void close();

   /**
    * Print the content of the window.
    */
   void print();
}
