package hms.gui.basin;

import hms.model.data.DataStore;
import hms.model.data.PrecipGageType;
import hms.model.data.gage.GageType;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.SpecifiedAverageSubbasinData;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.dewpoint.GageDewPointData;
import hms.model.met.pressure.GagePressureSource;
import hms.model.met.radiation.longwave.LongwaveGage;
import hms.model.met.radiation.shortwave.GageShortwaveMethod;
import hms.model.met.temperature.TemperatureGage;
import hms.model.met.wind.DataWindMethod;
import hms.model.met.wind.WindSpeedMethod;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The editor of a subbasin's node below its meteorologic model: for each of the model's methods
 * that reads one gage for each subbasin (specified average precipitation, and the specified gage
 * methods of air temperature, pressure, dew point or humidity, wind, shortwave and longwave
 * radiation), a row that chooses the subbasin's gage among the project's gages of that kind. A
 * choice is given to the subbasin at once.
 */
public class MetStationGagesPanel implements ComponentEditor {

   private final MeteorologicModel model;
   private final List<MethodChooser<String>> rows = new ArrayList<>();

   /**
    * @param model   the meteorologic model
    * @param station the subbasin's station in the model
    */
   public MetStationGagesPanel(MeteorologicModel model, MetStation station) {
      this.model = model;
      if (station.getSubbasinData() instanceof SpecifiedAverageSubbasinData average) {
         // The method reads only the model's gages, so a gage chosen joins them.
         addRow("MetModel_Precipitation_L", GageType.PRECIP_GAGE, average::getGageName, name -> {
            if (!name.isEmpty()) {
               model.getGageData().getOrCreateSeries(name, PrecipGageType.RECORDING);
            }
            average.setGageName(name);
         });
      }
      if (station.getTemperatureModel() instanceof TemperatureGage gage) {
         addRow("MetModel_Temperature_L", GageType.TEMPERATURE_GAGE, gage::getGageName, gage::setGageName);
      }
      if (station.getPressureModel() instanceof GagePressureSource gage) {
         addRow("MetModel_Pressure_L", GageType.AIR_PRESSURE, gage::getName, gage::setName);
      }
      // The interpolated methods keep the same data, filled from the nodes' gages instead.
      DewPointMethod dewPoint = model.getDewPointMethod();
      if ((dewPoint == DewPointMethod.GAGE_DEW_POINT || dewPoint == DewPointMethod.GAGE_HUMIDITY)
            && station.getDewPointModel() instanceof GageDewPointData gage) {
         addRow("MetModel_DewPoint_L", dewPoint == DewPointMethod.GAGE_DEW_POINT ? GageType.TEMPERATURE_GAGE
               : GageType.HUMIDITY, gage::getGageName, gage::setGageName);
      }
      if (model.getWindMethod() == WindSpeedMethod.GAGE_WIND && station.getWindModel() instanceof DataWindMethod gage) {
         addRow("MetModel_Windspeed_L", GageType.WINDSPEED, gage::getGageName, gage::setGageName);
      }
      if (station.getShortwaveRadiation() instanceof GageShortwaveMethod gage) {
         addRow("MetModel_Shortwave_L", GageType.RADIATION, gage::getGageName, gage::setGageName);
      }
      if (station.getLongwaveRadiation() instanceof LongwaveGage gage) {
         addRow("MetModel_Longwave_L", GageType.RADIATION, gage::getGageName, gage::setGageName);
      }
   }

   /**
    * Adds a row that chooses one of the project's gages of a kind.
    */
   private void addRow(String labelKey, GageType type, Supplier<String> current, Consumer<String> select) {
      // The first choice, empty, is a subbasin that reads no gage yet.
      List<String> names = new ArrayList<>(List.of(""));
      DataStore.getGageStore().getRecords(type).forEach(gage -> names.add(gage.getName()));
      rows.add(new MethodChooser<>(model::name, model::modelModified, labelKey, names,
            name -> name.isEmpty() ? " " : name, current, select)
            .withoutWarning());
   }

   /**
    * @return whether the model has a method that reads a gage chosen for each subbasin
    */
   public boolean hasGages() {
      return !rows.isEmpty();
   }

   /**
    * Shows the subbasin's gages.
    */
   @Override
   public void reload() {
      rows.forEach(MethodChooser::reload);
   }

   /**
    * @return a row for each gage the subbasin reads: its method, its gage and a filler
    */
   @Override
   public Component[] getComponents() {
      List<Component> cells = new ArrayList<>();
      rows.forEach(row -> cells.addAll(List.of(row.getComponents())));
      return cells.toArray(Component[]::new);
   }

   /**
    * @return false: each choice is given to the subbasin at once
    */
   @Override
   public boolean isModified() {
      return false;
   }
}
