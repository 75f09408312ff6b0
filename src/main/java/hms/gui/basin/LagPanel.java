package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;

/**
 * Tab of a reach's lag routing: the lag time.
 */
public class LagPanel extends ReachRoutePanel {

   /**
    * @param reach      the reach edited
    * @param basinModel the basin model that holds it
    */
   public LagPanel(ReachElement reach, BasinModel basinModel) {
      super(reach, basinModel);
      showParameterRows();
   }
}
