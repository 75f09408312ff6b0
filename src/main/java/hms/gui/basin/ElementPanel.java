package hms.gui.basin;

import hms.NodeType;
import hms.gui.Disposable;

import javax.swing.JPanel;

/**
 * Base of every panel shown in a tab of the element editor or in the explorer's editor area. The
 * editor reads a tab only through these members: it asks whether the panel holds unsaved changes of
 * a kind, applies its edits to the model, refreshes it from the model and releases it when the tab
 * or window goes away.
 */
public abstract class ElementPanel extends JPanel implements Disposable {

   /**
    * Set once the panel is released. Work queued on the event thread before that checks it and
    * leaves the dropped panel alone.
    */
   protected volatile boolean disposed;

   /**
    * Creates an empty panel; subclasses lay out their own components.
    */
   protected ElementPanel() {
      super();
   }

   /**
    * @param event the kind of change asked about
    * @return true when the panel holds edits of that kind that were not applied yet
    */
   public boolean hasChanges(NodeType event) {
      return false;
   }

   /**
    * Writes the panel's edits to the model.
    *
    * @return false when a value could not be stored
    */
   public boolean apply() {
      return true;
   }

   /**
    * Shows the model's current values again.
    */
   public void refresh() {
   }

   /**
    * Reloads the panel's fields from the model after a change made elsewhere.
    */
   public void updateState() {
   }

   /**
    * Lets go of the listeners and models the panel holds. Called once, when the tab or window is
    * closed; later calls do nothing.
    */
   public void release() {
      if (!disposed) {
         dispose();
         disposed = true;
      }
   }

   /**
    * Detaches the panel's listeners. Subclasses that attach any override this.
    */
   @Override
   public void dispose() {
   }
}
