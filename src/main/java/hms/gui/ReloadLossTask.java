package hms.gui;

import hms.model.ElementType;
import hms.model.basin.Subbasin;

/**
 * Builds the loss rate tabs of a subbasin editor again, after the subbasin's loss rate method changed.
 */
class ReloadLossTask extends ComponentTabReload {

   /**
    * @param owner the editor whose tabs are built again
    */
   ReloadLossTask(BasinElementEditor owner) {
      super(owner, ElementType.LOSS_RATE);
   }

   @Override
   void addTabs(Subbasin subbasin) {
      owner.addLossTabs(subbasin, owner.basinData, owner.countLossTabs());
   }
}
