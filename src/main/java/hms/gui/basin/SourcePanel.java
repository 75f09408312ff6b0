package hms.gui.basin;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.SourceElement;
import hms.model.basin.SourceFlowType;

import java.awt.Component;
import java.util.List;

/**
 * Main tab of a source: the basin and element names, the description, the downstream element and
 * the choice of how the source gets its flow. The element editor counts this tab to place the
 * inflow tab after it.
 */
public class SourcePanel extends LagSettingsPanel {

   private final transient MethodChooser<SourceFlowType> flowMethod;

   /**
    * @param element the element edited
    * @param model   the basin model that holds it
    */
   public SourcePanel(BasinElement element, BasinModel model) {
      super(element, model);
      SourceElement source = (SourceElement) element;
      flowMethod = new MethodChooser<>(element, "ElementSource_Inflow_L", List.of(SourceFlowType.values()),
            SourceFlowType::toString, source::getFlowType, source::setFlowType);
      // The form's grid grows by a row for the three cells added after the header rows.
      for (Component cell : flowMethod.getComponents()) {
         add(cell);
      }
   }

   @Override
   public void updateState() {
      super.updateState();
      flowMethod.reload();
   }
}
