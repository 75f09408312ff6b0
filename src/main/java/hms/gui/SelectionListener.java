package hms.gui;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectObserver;

/**
 * Refreshes the compute panel's run button when another project is selected, since the
 * compute the button starts belongs to the project.
 */
class SelectionListener extends ProjectObserver {

   /** The panel refreshed. */
   private final ComputePanel panel;

   /**
    * @param owner the panel that owns the listener
    * @param panel the panel refreshed
    */
   SelectionListener(ComputePanel owner, ComputePanel panel) {
      super(Hms.hmsEngine());
      this.panel = panel;
   }

   @Override
   public void onProjectChanged(Project project) {
      panel.updateIcon();
   }

   /**
    * Stop listening, when the panel is disposed.
    */
   public void dispose() {
      detach();
   }
}
