package hms.gui.basin;

import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.model.data.DataPaths;
import hms.model.met.MetModel2;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.evapotranspiration.EvapotranspirationKind;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethod2;
import hms.model.met.temperature.TemperatureMethod;
import hms.model.met.wind.WindSpeedMethod;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;

/**
 * The editor of a meteorologic model: the choice of its precipitation, air temperature, pressure,
 * dew point, wind, shortwave, longwave and evapotranspiration methods, whose parameters the model's nodes in the explorer edit, and the
 * basin models whose subbasins it gives their meteorology. A compute stops for a model that needs
 * data from its subbasins but doesn't use the run's basin model. Each choice is given to the model
 * at once.
 */
public class MetModelPanel implements ComponentEditor {

   private final MetModel2 model;
   private final List<MethodChooser<?>> methods = new ArrayList<>();
   private final Map<String, JCheckBox> basins = new LinkedHashMap<>();

   /**
    * @param model      the meteorologic model edited
    * @param basinNames the names of the project's basin models
    * @param changed    told after a choice, so that the model's nodes are built again
    */
   public MetModelPanel(MetModel2 model, List<String> basinNames, Runnable changed) {
      this.model = model;
      methods.add(new MethodChooser<>(model::name, changed, "MetModel_Precipitation_L",
            PrecipMethodType.getSelectableNames().stream().map(PrecipMethodType::fromDisplayName).toList(),
            PrecipMethodType::getDisplayName, model::getPrecipMethod, model::setPrecipMethod));
      // Air temperature, pressure, dew point and wind feed the radiation, evapotranspiration and
      // snow methods; a subbasin's node chooses the gages of the gage methods.
      methods.add(new MethodChooser<>(model::name, changed, "MetModel_Temperature_L",
            Arrays.stream(TemperatureMethod.values()).filter(m -> m != TemperatureMethod.UNDEFINED_TEMPERATURE).toList(),
            TemperatureMethod::getDisplayName, model::getTemperatureMethod, model::setTemperatureMethod));
      methods.add(new MethodChooser<>(model::name, changed, "MetModel_Pressure_L",
            Arrays.stream(PressureMethod.values()).filter(m -> m != PressureMethod.UNDEFINED_PRESSURE).toList(),
            PressureMethod::getDisplayName, model::getPressureMethod, model::setPressureMethod));
      methods.add(new MethodChooser<>(model::name, changed, "MetModel_DewPoint_L",
            Arrays.stream(DewPointMethod.values()).filter(m -> m != DewPointMethod.UNDEFINED_DEW_POINT).toList(),
            DewPointMethod::getDisplayName, model::getDewPointMethod, model::setDewPointMethod));
      methods.add(new MethodChooser<>(model::name, changed, "MetModel_Windspeed_L",
            Arrays.stream(WindSpeedMethod.values()).filter(m -> m != WindSpeedMethod.UNDEFINED_WIND).toList(),
            WindSpeedMethod::getDisplayString, model::getWindMethod, model::setWindMethod));
      methods.add(new MethodChooser<>(model::name, changed, "MetModel_Shortwave_L",
            Arrays.stream(ShortwaveMethod2.values()).filter(m -> m != ShortwaveMethod2.UNDEFINED_SHORTWAVE).toList(),
            ShortwaveMethod2::getDisplayName, model::getShortwaveMethod, model::setShortwaveMethod));
      methods.add(new MethodChooser<>(model::name, changed, "MetModel_Longwave_L",
            Arrays.stream(LongwaveMethod.values()).filter(m -> m != LongwaveMethod.UNDEFINED_LONGWAVE).toList(),
            LongwaveMethod::getDisplayName, model::getLongwaveMethod, model::setLongwaveMethod));
      methods.add(new MethodChooser<>(model::name, changed, "MetModel_Evapotranspiration_L",
            EvapotranspirationKind.getDisplayNames().stream().map(EvapotranspirationKind::fromLocalizedName).toList(),
            EvapotranspirationKind::getLocalizedName, model::getEvapMethod, model::setEvapMethod));
      List<String> names = new ArrayList<>(basinNames);
      names.sort(DataPaths.getNameComparator());
      for (String name : names) {
         JCheckBox box = new JCheckBox(hms.Messages.getString("MetModel_UseBasin_L"));
         box.addActionListener(e -> {
            // A basin model used gives the model a station for each of its subbasins.
            model.setBasinUsed(name, box.isSelected());
            changed.run();
         });
         basins.put(name, box);
      }
      reload();
   }

   /**
    * Shows the model's methods and the basin models it uses.
    */
   @Override
   public void reload() {
      methods.forEach(MethodChooser::reload);
      basins.forEach((name, box) -> box.setSelected(model.isBasinUsed(name)));
   }

   /**
    * @return a row for each method, then a row for each basin model, named, with its box
    */
   @Override
   public Component[] getComponents() {
      List<Component> cells = new ArrayList<>();
      methods.forEach(chooser -> cells.addAll(List.of(chooser.getComponents())));
      basins.forEach((name, box) -> cells.addAll(List.of(new FormLabel(name), box, FormGridLayout.filler())));
      return cells.toArray(Component[]::new);
   }

   /**
    * @return false: each choice is given to the model at once
    */
   @Override
   public boolean isModified() {
      return false;
   }
}
