package hms.gui.basin;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

/**
 * Main tab of a source: the basin and element names, the description and the downstream element.
 * The element editor counts this tab to place the inflow tab after it.
 */
public class SourcePanel extends LagSettingsPanel {

   /**
    * @param element the element edited
    * @param model   the basin model that holds it
    */
   public SourcePanel(BasinElement element, BasinModel model) {
      super(element, model);
   }
}
