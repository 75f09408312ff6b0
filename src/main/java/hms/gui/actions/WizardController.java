package hms.gui.actions;

/**
 * SKELETON
 */
public interface WizardController {

}
