package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

/**
 * Tab of a subbasin's initial and constant loss method: the initial loss, the constant rate and the impervious area.
 */
public class InitialLossPanel extends LossBasePanel {

   /**
    * @param element    the subbasin edited
    * @param index      1 for the main loss method, 2 for the second plane's
    * @param basinModel the basin model that holds the subbasin
    */
   public InitialLossPanel(Subbasin element, int index, BasinModel basinModel) {
      super(element, index, basinModel);
   }
}
