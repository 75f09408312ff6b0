package hms.gui.basin;

import hms.gui.basin.editor.BasePanel;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

import java.util.List;
import java.util.Optional;

/**
 * Base of the tabs that edit a subbasin's canopy. The element editor finds these tabs by this
 * class when the canopy method changes, and places them first after the subbasin tab.
 */
public abstract class CanopyBasePanel extends BasePanel {

   private final transient ParameterRows rows;

   /**
    * Builds the header and one row for each of the canopy's parameters.
    *
    * @param subbasin the subbasin edited
    * @param model    the basin model that holds the subbasin
    */
   protected CanopyBasePanel(Subbasin subbasin, BasinModel model) {
      super(subbasin, model);
      initPanel();
      rows = new ParameterRows(() -> Optional.ofNullable(subbasin.getCanopy())
            .map(canopy -> (List<?>) canopy.getParameters())
            .orElse(List.of()), subbasin);
      displayComponents(rows);
   }

   @Override
   public Saveable getEditorComponents() {
      return rows;
   }
}
