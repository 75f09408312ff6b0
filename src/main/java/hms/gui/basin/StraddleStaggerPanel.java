package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;

/**
 * Tab of a reach's straddle stagger routing: the lag and the duration.
 */
public class StraddleStaggerPanel extends ReachRoutePanel {

   /**
    * @param reach      the reach edited
    * @param basinModel the basin model that holds it
    */
   public StraddleStaggerPanel(ReachElement reach, BasinModel basinModel) {
      super(reach, basinModel);
      showParameterRows();
   }
}
