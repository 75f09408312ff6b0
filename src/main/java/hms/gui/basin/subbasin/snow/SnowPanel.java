package hms.gui.basin.subbasin.snow;

import hms.gui.basin.Saveable;
import hms.gui.basin.editor.BasePanel;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowElement;

import java.util.List;
import java.util.Map;

/**
 * Tab of a subbasin's snowmelt method: the temperatures that part rain from snow, the albedo
 * settings and the snowpack and soil values.
 */
public class SnowPanel extends BasePanel {

   private final transient ParameterRows rows;

   /**
    * @param element    the subbasin edited
    * @param basinModel the basin model that holds it
    */
   public SnowPanel(Subbasin element, BasinModel basinModel) {
      super(element, basinModel);
      initPanel();
      rows = new ParameterRows(() -> {
         SnowElement snow = element.getSnow();
         if (snow == null) {
            return List.of();
         }
         return List.of(Map.entry("Snow_IndexPrecip_L", snow.getIndexPrecip()),
               Map.entry("Snow_RainThreshold_L", snow.getRainThresholdTemperature()),
               Map.entry("Snow_SnowThreshold_L", snow.getSnowThresholdTemperature()),
               Map.entry("Snow_NewAlbedo_L", snow.getNewSnowAlbedo()),
               Map.entry("Snow_MinAlbedo_L", snow.getMinSnowAlbedo()),
               Map.entry("Snow_AlbedoRefreshDepth_L", snow.getAlbedoRefreshDepth()),
               Map.entry("Snow_AlbedoDecay_L", snow.getAlbedoDecayCoeffConstant()),
               Map.entry("Snow_ThermalConductivity_L", snow.getSnowThermalConductivity()),
               Map.entry("Snow_CapillaryRetention_L", snow.getCapillaryRetentionFraction()),
               Map.entry("Snow_HydraulicConductivity_L", snow.getSnowHydraulicConductivity()),
               Map.entry("Snow_SoilDepth_L", snow.getSoilDepth()));
      }, element);
      displayComponents(rows);
   }

   @Override
   public Saveable getEditorComponents() {
      return rows;
   }
}
