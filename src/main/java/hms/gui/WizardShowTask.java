package hms.gui;

/**
 * Shows the terrain data wizard over the main window, on the event thread.
 */
class WizardShowTask implements Runnable {

   /** The wizard shown. */
   final TerrainDataWizard wizard;

   /**
    * @param wizard the wizard shown
    */
   WizardShowTask(TerrainDataWizard wizard) {
      this.wizard = wizard;
   }

   @Override
   public void run() {
      wizard.pack();
      wizard.setLocationRelativeTo(wizard.getOwner());
      wizard.setVisible(true);
   }
}
