package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

/**
 * Tab of a subbasin's user-specified S-graph transform, as the element editor builds it: the lag
 * method, the S-graph and the lag of {@link SGraphTransformBasePanel}.
 */
public class SGraphTransformPanel extends SGraphTransformBasePanel {

   /**
    * @param element    the subbasin edited
    * @param basinModel the basin model that holds it
    */
   public SGraphTransformPanel(Subbasin element, BasinModel basinModel) {
      super(element, basinModel);
   }
}
