package hms.gui.basin.diversion.divert;

import hms.gui.basin.ElementPanel;

/**
 * Base of the tab that edits how a diversion divides its flow. The element editor finds the
 * divert tab by this class when the diversion method changes, and puts the new one right after the
 * diversion tab.
 */
public abstract class BasinElementPanel extends ElementPanel {

   /**
    * Creates an empty panel; the subclass builds its rows.
    */
   protected BasinElementPanel() {
      super();
   }
}
