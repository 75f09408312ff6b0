/*
 * Forwards change events from a loaded basin model to its BasinProxy's setters.
 * BasinProxy.loadData creates one for each loaded model, and release or releaseResources releases
 * it when the model is dropped.
 */
package hms.model.basin;

import java.time.ZonedDateTime;
import java.util.logging.Level;

// Used internally to listen for changes to a basin model and update the
// attributes in the basin holder, if necessary.
//   1) changed name or description
//   2) changed date -- basin, components, dependents
class BasinUpdater extends BasinModelAdapter {

   /**
    * The proxy is fixed at construction, and each event handler forwards to one of its protected
    * setters.
    */
   final BasinProxy basin;

   public BasinUpdater(BasinProxy basinRef, BasinModel src) {
      super(src);

      basin = basinRef;
   }


   @Override
   public void release() {
      super.release();
   }


   @Override
   public void setName(String newName) {
      try {
         basin.setName(newName);
      } catch (NullPointerException e) {
         BasinProxy.logger.log(Level.WARNING, e, e::getMessage);
      }
   }

   @Override
   public void setDescription(String newDescription) {
      try {
         basin.setDescription(newDescription);
      } catch (NullPointerException e) {
         BasinProxy.logger.log(Level.WARNING, e, e::getMessage);
      }
   }


   /**
    * The modified, component and dependent time events all go through setLastModifiedTime, which
    * keeps only the latest time.
    */
   @Override
   public void onLastModifiedChanged(ZonedDateTime newDate) {
      try {
         basin.setLastModifiedTime(newDate);
      } catch (NullPointerException e) {
         BasinProxy.logger.log(Level.WARNING, e, e::getMessage);
      }
   }

   @Override
   public void onComponentModifiedChanged(ZonedDateTime newDate) {
      try {
         basin.setLastModifiedTime(newDate);
      } catch (NullPointerException e) {
         BasinProxy.logger.log(Level.WARNING, e, e::getMessage);
      }
   }

   @Override
   public void onDependentModifiedChanged(ZonedDateTime newDate) {
      try {
         basin.setLastModifiedTime(newDate);
      } catch (NullPointerException e) {
         BasinProxy.logger.log(Level.WARNING, e, e::getMessage);
      }
   }

}
