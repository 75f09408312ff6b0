package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

/**
 * Tab of a subbasin's exponential loss method: the initial range, the coefficients, the exponent and the impervious area.
 */
public class ExponentialLossPanel extends LossBasePanel {

   /**
    * @param element    the subbasin edited
    * @param index      1 for the main loss method, 2 for the second plane's
    * @param basinModel the basin model that holds the subbasin
    */
   public ExponentialLossPanel(Subbasin element, int index, BasinModel basinModel) {
      super(element, index, basinModel);
   }
}
