package hms.gui.basin;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

/**
 * Main tab of a reach: the basin and element names, the description and the downstream element. The
 * element editor counts this tab to place the routing tab after it.
 */
public class ReachPanel extends LagSettingsPanel {

   /**
    * @param element the element edited
    * @param model   the basin model that holds it
    */
   public ReachPanel(BasinElement element, BasinModel model) {
      super(element, model);
   }
}
