package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;

/**
 * Tab of a reach's normal depth routing: the channel, its shape and the number of
 * subreaches.
 */
public class NormalDepthPanel extends ChannelRoutePanel {

   /**
    * @param reach      the reach edited
    * @param basinModel the basin model that holds it
    */
   public NormalDepthPanel(ReachElement reach, BasinModel basinModel) {
      super(reach, basinModel);
   }
}
