package hms.gui;

import javax.swing.SwingUtilities;

import hms.gui.actions.WizardController;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Drives the steps of a {@link TerrainDataWizard}, and closes the wizard when its project is
 * closed, since the terrain would be imported into a project that is gone.
 */
class TerrainWizardController extends ProjectObserver implements WizardController {

   /** The wizard driven. */
   private final TerrainDataWizard wizard;

   /**
    * @param wizard the wizard driven
    * @param engine the program's project manager
    */
   TerrainWizardController(TerrainDataWizard wizard, ProjectManager engine) {
      super(engine);
      this.wizard = wizard;
   }

   @Override
   public void goNext() {
      wizard.goNext();
   }

   @Override
   public void goBack() {
      wizard.goBack();
   }

   @Override
   public void finish() {
      wizard.closeDialog();
   }

   @Override
   public void onProjectClosed(Project project) {
      SwingUtilities.invokeLater(wizard::closeDialog);
   }

   /**
    * Stop listening to the project manager.
    */
   void release() {
      detach();
   }
}
