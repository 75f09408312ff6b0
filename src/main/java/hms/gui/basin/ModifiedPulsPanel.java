package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;

/**
 * Tab of a reach's modified Puls routing: the number of subreaches and the initial outflow.
 */
public class ModifiedPulsPanel extends ReachRoutePanel {

   /**
    * @param reach      the reach edited
    * @param basinModel the basin model that holds it
    */
   public ModifiedPulsPanel(ReachElement reach, BasinModel basinModel) {
      super(reach, basinModel);
      showParameterRows();
   }
}
