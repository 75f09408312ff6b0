package hms.gui;

import hms.model.ElementType;
import hms.model.basin.Subbasin;

/**
 * Builds the transform tabs of a subbasin editor again, after the subbasin's transform method changed.
 */
class ReloadTransformTask extends ComponentTabReload {

   /**
    * @param owner the editor whose tabs are built again
    */
   ReloadTransformTask(BasinElementEditor owner) {
      super(owner, ElementType.TRANSFORM);
   }

   @Override
   void addTabs(Subbasin subbasin) {
      owner.addTransformTabs(subbasin, owner.basinData, owner.countTransformTabs());
   }
}
