package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;

/**
 * Tab of a reach's Muskingum-Cunge routing: the channel, its shape and the index flow or
 * celerity.
 */
public class MuskingumCungePanel extends ChannelRoutePanel {

   /**
    * @param reach      the reach edited
    * @param basinModel the basin model that holds it
    */
   public MuskingumCungePanel(ReachElement reach, BasinModel basinModel) {
      super(reach, basinModel);
   }
}
