package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

/**
 * Tab of a subbasin's dynamic canopy: its storage, crop coefficient and the other parameters of
 * the method. Under a kinematic-wave transform each plane gets a tab.
 */
public class CanopyDynamicPanel extends CanopyBasePanel {

   /**
    * @param element    the subbasin edited
    * @param index      the plane the tab is shown for, 1 or 2
    * @param basinModel the basin model that holds the subbasin
    */
   public CanopyDynamicPanel(Subbasin element, int index, BasinModel basinModel) {
      super(element, basinModel);
   }
}
