package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

import java.util.List;
import java.util.Optional;

/**
 * Tab of a subbasin's Snyder unit hydrograph transform: the lag, the peaking coefficient and the other parameters of the method.
 */
public class SnyderTransformPanel extends TransformBasePanel {

   private final transient ParameterRows rows;

   /**
    * Builds the header and one row for each of the transform's parameters.
    *
    * @param element    the subbasin edited
    * @param basinModel the basin model that holds it
    */
   public SnyderTransformPanel(Subbasin element, BasinModel basinModel) {
      super(element, basinModel);
      initComponents();
      rows = new ParameterRows(() -> Optional.ofNullable(element.getTransform())
            .map(transform -> (List<?>) transform.getParameters())
            .orElse(List.of()), element);
      displayComponents(rows);
   }

   @Override
   public Saveable getEditorComponents() {
      return rows;
   }
}
