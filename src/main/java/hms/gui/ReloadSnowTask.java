package hms.gui;

import hms.model.ElementType;
import hms.model.basin.Subbasin;

/**
 * Builds the snow tabs of a subbasin editor again, after the subbasin's snow method changed.
 */
class ReloadSnowTask extends ComponentTabReload {

   /**
    * @param owner the editor whose tabs are built again
    */
   ReloadSnowTask(BasinElementEditor owner) {
      super(owner, ElementType.SNOW);
   }

   @Override
   void addTabs(Subbasin subbasin) {
      owner.addSnowTabs(subbasin, owner.basinData, owner.countSnowTabs());
   }
}
