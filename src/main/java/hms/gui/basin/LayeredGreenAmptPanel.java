package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

/**
 * Tab of a subbasin's layered Green and Ampt loss method: the parameters of its soil layers.
 */
public class LayeredGreenAmptPanel extends LossBasePanel {

   /**
    * @param element    the subbasin edited
    * @param index      1 for the main loss method, 2 for the second plane's
    * @param basinModel the basin model that holds the subbasin
    */
   public LayeredGreenAmptPanel(Subbasin element, int index, BasinModel basinModel) {
      super(element, index, basinModel);
   }
}
