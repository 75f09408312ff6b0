package hms.gui;

import javax.swing.SwingUtilities;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinWatcher;

/**
 * Keeps the compute panel's list of elements in step with its basin model: when an element is
 * added, removed or renamed, the list is built again and the run button's icon refreshed.
 */
class ComputeMonitor extends BasinWatcher {

   /** The panel kept in step. */
   private final ComputePanel panel;

   /**
    * @param owner the panel that owns the monitor
    * @param panel the panel kept in step
    * @param model the basin model watched
    */
   ComputeMonitor(ComputePanel owner, ComputePanel panel, BasinModel model) {
      super(model);
      this.panel = panel;
   }

   @Override
   public void elementAdded(BasinElement element) {
      refresh();
   }

   @Override
   public void elementRemoved(BasinElement oldElement) {
      refresh();
   }

   @Override
   public void elementRenamed(String oldName, String newName) {
      refresh();
   }

   /**
    * Build the list again on the event thread, where model events may not arrive.
    */
   private void refresh() {
      SwingUtilities.invokeLater(() -> {
         if (panel.computeBox != null) {
            panel.computeBox.reload();
         }
         panel.updateIcon();
      });
   }
}
