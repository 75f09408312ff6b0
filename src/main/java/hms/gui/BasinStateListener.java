package hms.gui;

import hms.model.basin.BasinProxy;
import hms.model.basin.BasinEventListener;
import hms.model.basin.BasinModel;

/**
 * Starts the compute panel's watch over its basin model when the model is loaded, and stops it
 * before the model is unloaded, so the panel never holds a model that is gone.
 */
class BasinStateListener extends BasinEventListener {

   /** The panel that watches the basin model, or null once disposed. */
   private ComputePanel panel;

   /**
    * @param owner the panel that owns the listener
    * @param panel the panel that watches the basin model
    * @param basin the basin whose model is watched
    */
   BasinStateListener(ComputePanel owner, ComputePanel panel, BasinProxy basin) {
      super(basin);
      this.panel = panel;
   }

   @Override
   public void basinLoaded(BasinModel model) {
      if (panel != null) {
         panel.startMonitor();
      }
   }

   @Override
   public void basinUnloading() {
      if (panel != null) {
         panel.stopMonitor();
      }
   }

   @Override
   public void dispose() {
      super.dispose();
      panel = null;
   }
}
