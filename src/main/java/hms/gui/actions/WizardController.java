package hms.gui.actions;

/**
 * Drives the steps of a wizard: its Next, Back and Finish buttons call these.
 */
public interface WizardController {

   /**
    * Move to the next step.
    */
   void goNext();

   /**
    * Move to the previous step.
    */
   void goBack();

   /**
    * End the wizard.
    */
   void finish();
}
