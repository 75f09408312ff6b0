package hms.gui;

import hms.model.ElementType;
import hms.model.basin.Subbasin;

/**
 * Builds the baseflow tabs of a subbasin editor again, after the subbasin's baseflow method changed.
 */
class ReloadBaseflowTask extends ComponentTabReload {

   /**
    * @param owner the editor whose tabs are built again
    */
   ReloadBaseflowTask(BasinElementEditor owner) {
      super(owner, ElementType.BASEFLOW);
   }

   @Override
   void addTabs(Subbasin subbasin) {
      owner.addBaseflowTabs(subbasin, owner.basinData, owner.countBaseflowTabs());
   }
}
