package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;

/**
 * Tab of a reach's lag and K routing: the lag and the attenuation constant.
 */
public class LagAndKPanel extends ReachRoutePanel {

   /**
    * @param reach      the reach edited
    * @param basinModel the basin model that holds it
    */
   public LagAndKPanel(ReachElement reach, BasinModel basinModel) {
      super(reach, basinModel);
      showParameterRows();
   }
}
