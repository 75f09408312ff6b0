package hms.gui.basin.subbasin.canopy;

import hms.gui.basin.CanopyBasePanel;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

/**
 * Tab of a subbasin's simple or gridded simple canopy: the initial storage, the maximum storage
 * and the other parameters of the method. Under a kinematic-wave transform each plane gets a tab.
 */
public class CanopyPanel extends CanopyBasePanel {

   /**
    * @param element    the subbasin edited
    * @param basinModel the basin model that holds it
    * @param index      the plane the tab is shown for, 1 or 2
    */
   public CanopyPanel(Subbasin element, BasinModel basinModel, int index) {
      super(element, basinModel);
   }
}
