package hms.gui;

import java.util.Locale;

import javax.swing.SwingUtilities;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

/**
 * Keeps an element editor in step with the program settings: when the language changes, the
 * title and the tabs are shown again in the new language.
 */
class ProgramSettingsObserver extends ProgramSettingsListener {

   /** The editor kept in step. */
   final BasinElementEditor owner;

   /**
    * @param owner the editor kept in step
    * @param settings the program settings
    */
   ProgramSettingsObserver(BasinElementEditor owner, ProgramSettings settings) {
      super(settings);
      this.owner = owner;
   }

   @Override
   public void onLocaleChanged(Locale locale) {
      // The event may arrive off the event thread; the editor's own tasks run on it.
      SwingUtilities.invokeLater(() -> {
         if (owner.tabs != null) {
            owner.updateTitleLater();
            owner.refreshTabs();
         }
      });
   }
}
