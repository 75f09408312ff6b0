package hms.gui.basin;

import hms.gui.basin.editor.BasePanel;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

import java.util.List;
import java.util.Optional;

/**
 * Base of the tabs that edit one of a subbasin's loss methods. Under a kinematic-wave transform a
 * subbasin has two loss methods, one for each plane; the index picks which one the tab edits. The
 * element editor finds these tabs by this class when the loss method changes.
 */
public abstract class LossBasePanel extends BasePanel {

   private final transient ParameterRows rows;

   /**
    * Builds the header and one row for each of the loss method's parameters.
    *
    * @param subbasin the subbasin edited
    * @param index    1 for the main loss method, 2 for the second plane's
    * @param model    the basin model that holds the subbasin
    */
   protected LossBasePanel(Subbasin subbasin, int index, BasinModel model) {
      super(subbasin, model);
      initPanel();
      rows = new ParameterRows(() -> Optional
            .ofNullable(index == 1 ? subbasin.getLossRate() : subbasin.getSecondaryLossRate())
            .map(loss -> (List<?>) loss.getParameters())
            .orElse(List.of()), subbasin);
      displayComponents(rows);
   }

   @Override
   public Saveable getEditorComponents() {
      return rows;
   }
}
