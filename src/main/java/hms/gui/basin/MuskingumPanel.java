package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;

/**
 * Tab of a reach's Muskingum routing: K, X and the number of subreaches.
 */
public class MuskingumPanel extends ReachRoutePanel {

   /**
    * @param reach      the reach edited
    * @param basinModel the basin model that holds it
    */
   public MuskingumPanel(ReachElement reach, BasinModel basinModel) {
      super(reach, basinModel);
      showParameterRows();
   }
}
