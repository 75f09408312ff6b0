package hms.gui.basin.subbasin.surface;

import hms.gui.basin.Saveable;
import hms.gui.basin.editor.BasePanel;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

import java.util.List;
import java.util.Optional;

/**
 * Tab of a subbasin's surface method: the initial storage, the maximum storage and the other
 * parameters of the method. Under a kinematic-wave transform each plane gets a tab.
 */
public class SurfacePanel extends BasePanel {

   private final transient ParameterRows rows;

   /**
    * @param element    the subbasin edited
    * @param basinModel the basin model that holds it
    * @param index      the plane the tab is shown for, 1 or 2
    */
   public SurfacePanel(Subbasin element, BasinModel basinModel, int index) {
      super(element, basinModel);
      initPanel();
      rows = new ParameterRows(() -> Optional.ofNullable(element.getSurface())
            .map(surface -> (List<?>) surface.getParameters())
            .orElse(List.of()), element);
      displayComponents(rows);
   }

   @Override
   public Saveable getEditorComponents() {
      return rows;
   }
}
