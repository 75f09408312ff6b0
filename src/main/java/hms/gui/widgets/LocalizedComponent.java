package hms.gui.widgets;

import hms.Messages;
import hms.model.ProgramSettingsListener;
import hms.model.data.DataStore;
import hms.util.DateTimes;

/**
 * A subclass of FormLabel which updates its text whenever the current Java
 * locale changes. 
 *
 */
public class LocalizedComponent extends FormLabel {

   private final String textKey;

   private ProgramSettingsListener localeListener;

   /**
    * Create a component with desired configuration.
    * 
    * @param textKey the message key whose locale-specific text is displayed
    * @param hot flag passed on to the form label
    */
   public LocalizedComponent(String textKey, boolean hot) {
      // Normalized the same way as updateTitle, so the first text matches later refreshes.
      super(DateTimes.normalizeDates(Messages.get(textKey)), hot);
      this.textKey = textKey;
   }

   /**
    * Register the locale changed listener when the component is set up
    */
   @Override
   public void addNotify() {
      super.addNotify();
      // Refreshed on each attach in case the locale changed while the component was not displayed.
      updateTitle();

      // The guard prevents a second listener when addNotify runs again without removeNotify.
      if (localeListener == null) {
         localeListener = new LocaleRefresher(this, DataStore.preferences());
      }
   }

   /**
    * Detach the locale change listener when removed
    */
   @Override
   public void removeNotify() {
      if (localeListener != null) {
         // Detached on removal so no locale updates reach a component that is not displayed;
         // addNotify creates a new one.
         localeListener.detach();
         localeListener = null;
      }
      super.removeNotify();
   }

   /**
    * Update the title from the message for the current locale
    */
   final void updateTitle() {
      String display = Messages.get(textKey);

      display = DateTimes.normalizeDates(display);
      setTitleText(display);
   }

}
