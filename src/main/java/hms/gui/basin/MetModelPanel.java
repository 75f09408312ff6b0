package hms.gui.basin;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.gui.basin.editor.BasePanel.ParameterRows;
import hms.gui.button.ChooserButton;
import hms.gui.combo.GridCombo;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.SelectableComboBox;
import hms.model.data.DataPaths;
import hms.model.data.grid.DataType;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.GriddedPrecip;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.dewpoint.DewPointGrid;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.dewpoint.GridHumidityMethod;
import hms.model.met.evapotranspiration.ConstantEvapotranspiration;
import hms.model.met.evapotranspiration.EvapotranspirationKind;
import hms.model.met.evapotranspiration.GriddedHamonMethod;
import hms.model.met.evapotranspiration.GriddedHargreavesMethod;
import hms.model.met.evapotranspiration.GriddedPriestleyTaylorMethod;
import hms.model.met.pressure.GridPressureSource;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveGrid;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.GriddedMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethodType;
import hms.model.met.temperature.TemperatureGrid;
import hms.model.met.temperature.TemperatureMethod;
import hms.model.met.wind.WindGridMet;
import hms.model.met.wind.WindSpeedMethod;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JCheckBox;

/**
 * The editor of a meteorologic model: the choice of its precipitation, air temperature, pressure,
 * dew point, wind, shortwave, longwave and evapotranspiration methods, whose parameters the model's nodes in the explorer edit, and the
 * basin models whose subbasins it gives their meteorology. A compute stops for a model that needs
 * data from its subbasins but doesn't use the run's basin model. Each choice is given to the model
 * at once.
 * <p>
 * The gridded methods have no node of their own, so their settings follow the row that chooses
 * them: the grid each reads, among the project's grids of its kind (the air temperature grid, which
 * the gridded Hamon and Hargreaves methods read too, under gridded air temperature), the
 * coefficient of gridded Hamon and Hargreaves evapotranspiration, the time zone meridian of gridded
 * Hargreaves shortwave radiation and each subbasin's gridded Priestley-Taylor coefficient. A grid
 * chosen is given to the method at once; the numbers typed are given when the editor applies its
 * edits.
 */
public class MetModelPanel implements ComponentEditor, PropertyChangeSource {

   private final MeteorologicModel model;
   private final List<MethodChooser<?>> methods = new ArrayList<>();
   private final Map<String, JCheckBox> basins = new LinkedHashMap<>();
   /** The cells of the settings of each chosen method, in the order of the methods' rows. */
   private final List<List<Component>> settings = new ArrayList<>();
   /** The grid boxes shown, which follow the project's grids until they are let go. */
   private final List<GridCombo> grids = new ArrayList<>();
   /** The numbers shown, each given to its method by the runnable beside it. */
   private final Map<ParameterRows, Runnable> coefficients = new LinkedHashMap<>();
   private final List<MetValuesPanel> values = new ArrayList<>();
   /** Tells the host that the rows changed, after a choice shows other settings. */
   private final PropertyChangeSupport rows = new PropertyChangeSupport(this);

   /**
    * @param model      the meteorologic model edited
    * @param basinNames the names of the project's basin models
    * @param changed    told after a choice, so that the model's nodes are built again
    */
   public MetModelPanel(MeteorologicModel model, List<String> basinNames, Runnable changed) {
      this.model = model;
      // A method chosen, or a basin model used, shows the settings of the methods the model has
      // now, for the subbasins it has now.
      Runnable chosen = () -> {
         changed.run();
         apply();
         showSettings();
         rows.firePropertyChange("rows", null, settings);
      };
      methods.add(new MethodChooser<>(model::name, chosen, "MetModel_Precipitation_L",
            PrecipMethodType.getSelectableNames().stream().map(PrecipMethodType::fromDisplayName).toList(),
            PrecipMethodType::getDisplayName, model::getPrecipMethod, model::setPrecipMethod));
      // Air temperature, pressure, dew point and wind feed the radiation, evapotranspiration and
      // snow methods; a subbasin's node chooses the gages of the gage methods.
      methods.add(new MethodChooser<>(model::name, chosen, "MetModel_Temperature_L",
            Arrays.stream(TemperatureMethod.values()).filter(m -> m != TemperatureMethod.UNDEFINED_TEMPERATURE).toList(),
            TemperatureMethod::getDisplayName, model::getTemperatureMethod, model::setTemperatureMethod));
      methods.add(new MethodChooser<>(model::name, chosen, "MetModel_Pressure_L",
            Arrays.stream(PressureMethod.values()).filter(m -> m != PressureMethod.UNDEFINED_PRESSURE).toList(),
            PressureMethod::getDisplayName, model::getPressureMethod, model::setPressureMethod));
      methods.add(new MethodChooser<>(model::name, chosen, "MetModel_DewPoint_L",
            Arrays.stream(DewPointMethod.values()).filter(m -> m != DewPointMethod.UNDEFINED_DEW_POINT).toList(),
            DewPointMethod::getDisplayName, model::getDewPointMethod, model::setDewPointMethod));
      methods.add(new MethodChooser<>(model::name, chosen, "MetModel_Windspeed_L",
            Arrays.stream(WindSpeedMethod.values()).filter(m -> m != WindSpeedMethod.UNDEFINED_WIND).toList(),
            WindSpeedMethod::getDisplayString, model::getWindMethod, model::setWindMethod));
      methods.add(new MethodChooser<>(model::name, chosen, "MetModel_Shortwave_L",
            Arrays.stream(ShortwaveMethodType.values()).filter(m -> m != ShortwaveMethodType.UNDEFINED_SHORTWAVE).toList(),
            ShortwaveMethodType::getDisplayName, model::getShortwaveMethod, model::setShortwaveMethod));
      methods.add(new MethodChooser<>(model::name, chosen, "MetModel_Longwave_L",
            Arrays.stream(LongwaveMethod.values()).filter(m -> m != LongwaveMethod.UNDEFINED_LONGWAVE).toList(),
            LongwaveMethod::getDisplayName, model::getLongwaveMethod, model::setLongwaveMethod));
      methods.add(new MethodChooser<>(model::name, chosen, "MetModel_Evapotranspiration_L",
            EvapotranspirationKind.getDisplayNames().stream().map(EvapotranspirationKind::fromLocalizedName).toList(),
            EvapotranspirationKind::getLocalizedName, model::getEvapMethod, model::setEvapMethod));
      List<String> names = new ArrayList<>(basinNames);
      names.sort(DataPaths.getNameComparator());
      for (String name : names) {
         JCheckBox box = new JCheckBox(hms.Messages.getString("MetModel_UseBasin_L"));
         box.addActionListener(e -> {
            // A basin model used gives the model a station for each of its subbasins.
            model.setBasinUsed(name, box.isSelected());
            chosen.run();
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
      showSettings();
   }

   /**
    * Builds the rows of the settings of the model's gridded methods, after letting go of those
    * shown before.
    */
   private void showSettings() {
      dispose();
      settings.clear();
      coefficients.clear();
      values.clear();
      List<Component> precipitation = new ArrayList<>();
      if (model.getPrecipModel() instanceof GriddedPrecip method) {
         addGrid(precipitation, DataType.PRECIPITATION, method::getGridName, method::setMetName);
      }
      List<Component> temperature = new ArrayList<>();
      if (model.getTemperatureModel() instanceof TemperatureGrid method) {
         addGrid(temperature, DataType.TEMPERATURE, method::getDataName, method::setDataName);
      }
      List<Component> pressure = new ArrayList<>();
      if (model.getPressureModel() instanceof GridPressureSource method) {
         addGrid(pressure, DataType.AIR_PRESSURE, method::getGridName, method::setGridName);
      }
      // A dew point grid holds temperatures.
      List<Component> dewPoint = new ArrayList<>();
      if (model.getDewPointModel() instanceof DewPointGrid method) {
         addGrid(dewPoint, DataType.TEMPERATURE, method::getSourceName, method::setSourceName);
      } else if (model.getDewPointModel() instanceof GridHumidityMethod method) {
         addGrid(dewPoint, DataType.HUMIDITY, method::getSeriesName, method::setSeriesName);
      }
      List<Component> wind = new ArrayList<>();
      if (model.getWindModel() instanceof WindGridMet method) {
         addGrid(wind, DataType.WIND_SPEED, method::getGridName, method::setGridName);
      }
      List<Component> shortwave = new ArrayList<>();
      if (model.getShortwaveModel() instanceof GriddedMethod method) {
         addGrid(shortwave, DataType.RADIATION, method::getGridName, method::setGridName);
      } else if (model.getShortwaveModel()
            instanceof hms.model.met.radiation.shortwave.GriddedHargreavesMethod method) {
         addValues(shortwave, new MetValuesPanel(List.of(model.name()), List.of("MetModel_Meridian_L"),
               i -> new double[] {method.getMeridianParameters().getDegrees()},
               (i, typed) -> method.getMeridianParameters().setDegrees(typed[0])));
      }
      List<Component> longwave = new ArrayList<>();
      if (model.getLongwaveModel() instanceof LongwaveGrid method) {
         addGrid(longwave, DataType.RADIATION, method::getGridName, method::setGridName);
      }
      List<Component> evapotranspiration = new ArrayList<>();
      if (model.getEvapModel() instanceof GriddedHamonMethod method) {
         addCoefficient(evapotranspiration, method.getCoefficientParams(), method::setCoefficientValue);
      } else if (model.getEvapModel() instanceof GriddedHargreavesMethod method) {
         addCoefficient(evapotranspiration, method.getCoefficientParams(), method::setCoefficientValue);
      } else if (model.getEvapModel() instanceof GriddedPriestleyTaylorMethod) {
         List<MetStation> stations = model.listSubbasins().stream()
               .filter(station -> station.getEtComputation() instanceof ConstantEvapotranspiration).toList();
         addValues(evapotranspiration, new MetValuesPanel(stations.stream().map(MetStation::getName).toList(),
               List.of("MetModel_PriestleyTaylor_L"),
               i -> new double[] {((ConstantEvapotranspiration) stations.get(i).getEtComputation()).getCoefficient()},
               (i, typed) -> ((ConstantEvapotranspiration) stations.get(i).getEtComputation())
                     .setCoefficient(typed[0])));
      }
      settings.addAll(List.of(precipitation, temperature, pressure, dewPoint, wind, shortwave, longwave,
            evapotranspiration));
   }

   /**
    * Adds a row that chooses the grid a method reads among the project's grids of a kind. A grid
    * chosen, or none, is given to the method at once.
    */
   private void addGrid(List<Component> cells, DataType type, Supplier<String> current, Consumer<String> select) {
      GridCombo combo = new GridCombo(type);
      combo.select(current.get());
      // The box's list is filled again each time it opens, which selects the same grid again.
      combo.addActionListener(e -> {
         String name = SelectableComboBox.NONE.equals(combo.getSelection()) ? "" : combo.getSelection();
         if (name != null && !name.equals(current.get() == null ? "" : current.get())) {
            select.accept(name);
            model.modelModified();
         }
      });
      grids.add(combo);
      cells.addAll(List.of(new FormLabel(type.getDisplayName(), true), combo, new ChooserButton(combo)));
   }

   /**
    * Adds a row of a method's coefficient, a copy of which is edited and then given to the method.
    */
   private void addCoefficient(List<Component> cells, ParameterValue coefficient, Consumer<HecDouble> store) {
      ParameterValue typed = new ParameterValue(coefficient);
      ParameterRows row = new ParameterRows(() -> List.of(Map.entry("MetModel_Coefficient_L", typed)), null);
      coefficients.put(row, () -> store.accept(typed.getHecDouble()));
      cells.addAll(List.of(row.getComponents()));
   }

   /**
    * Adds the rows of numbers of a method.
    */
   private void addValues(List<Component> cells, MetValuesPanel panel) {
      values.add(panel);
      cells.addAll(List.of(panel.getComponents()));
   }

   /**
    * Gives the methods the numbers typed. A coefficient out of its range is refused and the
    * method keeps its own.
    */
   public void apply() {
      coefficients.forEach((row, store) -> {
         if (row.isModified() && row.commit()) {
            store.run();
            model.modelModified();
         }
      });
      for (MetValuesPanel panel : values) {
         if (panel.isModified()) {
            panel.apply();
            model.modelModified();
         }
      }
   }

   /**
    * Lets go of the project's grids, which the grid boxes follow.
    */
   public void dispose() {
      grids.forEach(GridCombo::release);
      grids.clear();
   }

   /**
    * @return a row for each method followed by the rows of its settings, then a row for each
    *         basin model, named, with its box
    */
   @Override
   public Component[] getComponents() {
      List<Component> cells = new ArrayList<>();
      for (int i = 0; i < methods.size(); i++) {
         cells.addAll(List.of(methods.get(i).getComponents()));
         cells.addAll(settings.get(i));
      }
      basins.forEach((name, box) -> cells.addAll(List.of(new FormLabel(name), box, FormGridLayout.filler())));
      return cells.toArray(Component[]::new);
   }

   /**
    * @return whether a number was typed that a method doesn't hold yet; each choice is given to
    *         the model at once
    */
   @Override
   public boolean isModified() {
      return coefficients.keySet().stream().anyMatch(ParameterRows::isModified)
            || values.stream().anyMatch(MetValuesPanel::isModified);
   }

   @Override
   public void addPropertyChangeListener(PropertyChangeListener listener) {
      rows.addPropertyChangeListener(listener);
   }

   @Override
   public void removePropertyChangeListener(PropertyChangeListener listener) {
      rows.removePropertyChangeListener(listener);
   }
}
