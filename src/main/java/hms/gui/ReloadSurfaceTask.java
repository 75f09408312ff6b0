package hms.gui;

import hms.model.ElementType;
import hms.model.basin.Subbasin;

/**
 * Builds the surface tabs of a subbasin editor again, after the subbasin's surface method changed.
 */
class ReloadSurfaceTask extends ComponentTabReload {

   /**
    * @param owner the editor whose tabs are built again
    */
   ReloadSurfaceTask(BasinElementEditor owner) {
      super(owner, ElementType.SURFACE);
   }

   @Override
   void addTabs(Subbasin subbasin) {
      owner.addSurfaceTabs(subbasin, owner.basinData, owner.countSurfaceTabs());
   }
}
