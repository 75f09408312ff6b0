package hms.gui.basin;

import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.KinematicChannel;
import hms.model.basin.transform.KinematicParameters;

import java.util.List;
import java.util.Map;

/**
 * Tab of a collector or subcollector channel of a subbasin's kinematic-wave transform: its length, slope, roughness, shape and contributing area.
 */
public class KinematicCollectPanel extends TransformBasePanel {

   private final transient ParameterRows rows;

   /**
    * Builds the header and one row for each value of the collector channel.
    *
    * @param element    the subbasin edited
    * @param index      1 for the subcollector, 2 for the collector
    * @param basinModel the basin model that holds the subbasin
    */
   public KinematicCollectPanel(Subbasin element, int index, BasinModel basinModel) {
      super(element, basinModel);
      initComponents();
      rows = new ParameterRows(() -> {
         if (!(element.getTransform() instanceof KinematicParameters kinematic)) {
            return List.of();
         }
         KinematicChannel part = kinematic.getChannel(index);
         return List.of(Map.entry("TKW_Length_L", part.getLength()), Map.entry("TKW_Slope_L", part.getSlope()),
               Map.entry("TKW_ManningsN_L", part.getManningsN()),
               Map.entry("TKW_Width_L", part.getWidth()),
               Map.entry("TKW_SideSlope_L", part.getSideSlope()),
               Map.entry("TKW_ContributingArea_L", part.getContributingArea()),
               Map.entry("TKW_Increments_L", part.getNumberOfIncrements()));
      }, element);
      displayComponents(rows);
   }

   @Override
   public Saveable getEditorComponents() {
      return rows;
   }
}
