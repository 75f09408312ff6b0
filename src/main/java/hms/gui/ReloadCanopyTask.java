package hms.gui;

import hms.model.ElementType;
import hms.model.basin.Subbasin;

/**
 * Builds the canopy tabs of a subbasin editor again, after the subbasin's canopy method changed.
 */
class ReloadCanopyTask extends ComponentTabReload {

   /**
    * @param owner the editor whose tabs are built again
    */
   ReloadCanopyTask(BasinElementEditor owner) {
      super(owner, ElementType.CANOPY);
   }

   @Override
   void addTabs(Subbasin subbasin) {
      owner.addCanopyTabs(subbasin, owner.basinData, owner.countCanopyTabs());
   }
}
