package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.KinematicPlane;
import hms.model.basin.transform.KinematicParameters;

import java.util.List;
import java.util.Map;

/**
 * Tab of one overland flow plane of a subbasin's kinematic-wave transform: its length, slope, roughness, share of the area and number of steps.
 */
public class KinematicPlanePanel extends TransformBasePanel {

   private final transient ParameterRows rows;

   /**
    * Builds the header and one row for each value of the plane.
    *
    * @param element    the subbasin edited
    * @param index      1 or 2, the plane edited
    * @param basinModel the basin model that holds the subbasin
    */
   public KinematicPlanePanel(Subbasin element, int index, BasinModel basinModel) {
      super(element, basinModel);
      initComponents();
      rows = new ParameterRows(() -> {
         if (!(element.getTransform() instanceof KinematicParameters kinematic)) {
            return List.of();
         }
         KinematicPlane part = kinematic.getPlane(index);
         return List.of(Map.entry("TKW_Length_L", part.getLength()), Map.entry("TKW_Slope_L", part.getSlope()),
               Map.entry("TKW_ManningsN_L", part.getManningsN()),
               Map.entry("TKW_PercentArea_L", part.getPercentArea()),
               Map.entry("TKW_Steps_L", part.getNumberOfSteps()));
      }, element);
      displayComponents(rows);
   }

   @Override
   public Saveable getEditorComponents() {
      return rows;
   }
}
