package hms.gui.widgets;

import java.util.Locale;

import javax.swing.SwingUtilities;

import hms.model.ProgramSettingsListener;
import hms.model.ProgramSettings;

/**
 * Observe changes to locale and update the displayed title
 *
 */
class LocaleRefresher extends ProgramSettingsListener {

   /**
    * The component whose title follows the locale.
    */
   final LocalizedComponent owner;

   /**
    * Construct the locale observer for the localized component
    * 
    * @param owner the localized component whose title is updated
    * @param settings the model state containing the locale setting
    */
   LocaleRefresher(LocalizedComponent owner, ProgramSettings settings) {
      super(settings);
      this.owner = owner;
   }

   /**
    * Update owner's title when locale changes
    */
   @Override
   public void onLocaleChanged(Locale ignored) {
      // The event may arrive off the event dispatch thread. updateTitle reads the current
      // messages, so the locale argument is not needed.
      SwingUtilities.invokeLater(() -> owner.updateTitle());
   }

}
