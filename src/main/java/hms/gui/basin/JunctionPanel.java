package hms.gui.basin;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

/**
 * Main tab of a junction: the basin and element names, the description and the downstream element.
 */
public class JunctionPanel extends LagSettingsPanel {

   /**
    * @param element the element edited
    * @param model   the basin model that holds it
    */
   public JunctionPanel(BasinElement element, BasinModel model) {
      super(element, model);
   }
}
