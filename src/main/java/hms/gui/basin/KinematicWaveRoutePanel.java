package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;

/**
 * Tab of a reach's kinematic-wave routing: the channel, its shape and the number of
 * subreaches.
 */
public class KinematicWaveRoutePanel extends ChannelRoutePanel {

   /**
    * @param reach      the reach edited
    * @param basinModel the basin model that holds it
    */
   public KinematicWaveRoutePanel(ReachElement reach, BasinModel basinModel) {
      super(reach, basinModel);
   }
}
