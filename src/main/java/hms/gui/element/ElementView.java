/*
 * Defines the contract for a row or editor over one basin, meteorologic, record or results object,
 * plus static factories that build the concrete editor for a given model. Many factories read the
 * model's method enum, cast the model to the class that method implies, and construct the matching
 * editor. Meteorologic components are chosen by runtime class instead. Unsupported values mostly
 * end in IllegalStateException. Gridded variants take a Channel grid and a Sample alongside the
 * model. Default methods form chains of alternative names for the key, listener registration,
 * release and saving, so a row overrides whichever name it uses and callers may call any link.
 * compareElements orders rows by key.
 */
package hms.gui.element;

import hms.sample.Sample;
import hms.network.channel.Channel;
import hms.geo.elevation.ElevationRecord;
import hms.geo.characteristics.SubbasinRecord;
import hms.gui.element.met.ZoneEvapotranspirationView;
import hms.gui.element.met.ConstantEvapotranspirationView;
import hms.gui.element.met.ElementEvapotranspirationView;
import hms.gui.element.met.PatternEvapotranspirationView;
import hms.gui.element.met.GriddedEvapotranspirationView;
import hms.gui.element.met.TableEvapotranspirationView;
import hms.gui.element.record.ElevationRecordView;
import hms.gui.element.record.SubbasinRecordView;
import hms.gui.k.editors.BasinParameterEntity;
import hms.gui.element.editors.BoundedRecessionEditor;
import hms.gui.element.editors.BuildUpWashOffEditor;
import hms.gui.element.editors.ClarkVariableEditor;
import hms.gui.k.editors.DeficitConstantRateEntity;
import hms.gui.k.editors.DiffusionWaveElement;
import hms.gui.k.editors.DiscretizationEditor;
import hms.gui.element.editors.DynamicCanopyEditor;
import hms.gui.k.editors.ErosionLtRow;
import hms.gui.k.editors.ErosionSubbasinRow;
import hms.gui.k.editors.ContainerElement;
import hms.gui.k.editors.GreenAmptSubbasinElement;
import hms.gui.element.editors.GriddedCanopyEditor;
import hms.gui.element.editors.GriddedDeficitConstantEntity;
import hms.gui.element.editors.GriddedDeficitConstantLossEditor;
import hms.gui.element.editors.GriddedDynamicSurfaceEditor;
import hms.gui.element.editors.GriddedEnergyBudgetEditor;
import hms.gui.k.editors.GriddedGreenAmptEntity;
import hms.gui.element.editors.GriddedHybridSnowEditor;
import hms.gui.element.editors.GriddedPakLeeSurfaceEditor;
import hms.gui.element.editors.GriddedScsLossEditor;
import hms.gui.element.editors.GriddedSoilMoistureEditor;
import hms.gui.element.editors.GriddedSurfaceEditor;
import hms.gui.element.editors.GriddedTemperatureIndexEditor;
import hms.gui.element.editors.GriddedTimeSeriesSurfaceEditor;
import hms.gui.element.editors.InitialConstantEditor;
import hms.gui.element.editors.LagAndKEditor;
import hms.gui.element.editors.LagEditor;
import hms.gui.element.editors.LayeredGreenAmptEditor;
import hms.gui.element.editors.LinearDeficitConstantEditor;
import hms.gui.k.editors.LinearReservoirModel;
import hms.gui.element.editors.LosAngelesDebrisFlow2T5Editor;
import hms.gui.element.editors.LosAngelesDebrisFlowEditor;
import hms.gui.k.editors.LossMethodEntry;
import hms.gui.element.editors.MaricopaCountyClarkEditor;
import hms.gui.element.editors.ModClarkSpecifiedEditor;
import hms.gui.element.editors.ModClarkVariableEditor;
import hms.gui.element.editors.ModifiedPulsEditor;
import hms.gui.element.editors.MonthlyConstantEditor;
import hms.gui.element.editors.MsdpmEditor;
import hms.gui.element.editors.MuskingumCungeEditor;
import hms.gui.element.editors.MusleEditor;
import hms.gui.element.editors.NonlinearBoussinesqEditor;
import hms.gui.element.editors.NormalDepthEditor;
import hms.gui.element.editors.PakLeeSurfaceEditor;
import hms.gui.k.editors.ReachComponents;
import hms.gui.k.editors.ReachParameterItem;
import hms.gui.element.editors.RecessionEditor;
import hms.gui.k.editors.RouteElement;
import hms.gui.element.editors.ScsLossEditor;
import hms.gui.element.editors.ScsTransformEditor;
import hms.gui.element.editors.SGraphSpecifiedEditor;
import hms.gui.k.editors.SimpleSubbasinElement;
import hms.gui.element.editors.SimpleSurfaceEditor;
import hms.gui.element.editors.SmithParlangeEditor;
import hms.gui.k.editors.SnowAlbedoEditor;
import hms.gui.element.editors.SnyderStandardEditor;
import hms.gui.element.editors.SoilMoistureAccountEditor;
import hms.gui.element.editors.SpecifiedClarkEditor;
import hms.gui.element.editors.StraddleStaggerEditor;
import hms.gui.element.editors.StructuredDiscretizationEditor;
import hms.gui.element.editors.TabularTransformEditor;
import hms.gui.element.editors.TemperatureIndexEditor;
import hms.gui.element.editors.TimeSeriesSurfaceEditor;
import hms.gui.k.editors.TransformRow;
import hms.gui.k.editors.UnstructuredConnectionRow;
import hms.gui.element.editors.DynamicSurfaceEditor;
import hms.gui.results.NamedResultsView;
import hms.gui.results.ResultsView;
import hms.model.basin.Subbasin;
import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.baseflow.Baseflow;
import hms.model.basin.baseflow.BoundedRecessionBaseflow;
import hms.model.basin.baseflow.LinearReservoirBaseflow;
import hms.model.basin.baseflow.MonthlyConstantBaseflow;
import hms.model.basin.baseflow.NonlinearBoussinesqBaseflow;
import hms.model.basin.baseflow.RecessionBaseflow;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.DynamicCanopyElement;
import hms.model.basin.canopy.EvapotranspirationElement;
import hms.model.basin.canopy.GriddedCanopyElement;
import hms.model.basin.canopy.SimpleCanopyElement;
import hms.model.basin.discretization.ElementType;
import hms.model.basin.erosion.SedimentRouting;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.erosion.ErosionModel;
import hms.model.basin.erosion.BuildUpWashOffModel;
import hms.model.basin.erosion.LosAngelesDebrisFlow;
import hms.model.basin.erosion.LosAngelesDebrisFlow2T5;
import hms.model.basin.erosion.MsdpmDebrisFlow;
import hms.model.basin.erosion.MusleErosionModel;
import hms.model.basin.erosion.UsgsEmergencyAssessment;
import hms.model.basin.erosion.UsgsLongTermDebrisFlow;
import hms.model.basin.identifier.ElementIdentifier;
import app.model.basin.loss.LossRateMethod;
import app.model.basin.loss.DeficitConstantMethod;
import app.model.basin.loss.GriddedDeficitConstantMethod;
import app.model.basin.loss.ExponentialLoss;
import app.model.basin.loss.GreenAmptMethod;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.model.basin.loss.GriddedScsLoss;
import app.model.basin.loss.GriddedSoilMoistureAccount;
import app.model.basin.loss.LinearDeficitConstant;
import app.model.basin.loss.LossMethod;
import app.model.basin.loss.LayeredGreenAmptMethod;
import hms.model.basin.loss.ConstantRateModel;
import app.model.basin.loss.ScsMethod;
import hms.model.basin.loss.SmithParlangeLoss;
import app.model.basin.loss.SoilMoistureAccount;
import hms.model.basin.surface.DynamicSurfaceModel;
import hms.model.basin.surface.GriddedDynamicSurface;
import hms.model.basin.surface.GriddedSurface;
import hms.model.basin.surface.SimpleSurfaceElement;
import hms.model.basin.surface.SurfaceElement;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.surface.SurfaceModelType;
import hms.model.basin.transform.ClarkSource;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.DiffusionParameters;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.lag.LagMethod;
import hms.model.basin.transform.SGraphTransform;
import hms.model.basin.transform.ScsTransform;
import hms.model.basin.snyder.SnyderMethod;
import hms.model.basin.snyder.SnyderTransform;
import hms.model.basin.transform.TabularTransform;
import hms.model.basin.transform.TransformElement;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.routing.KinematicWaveRouting;
import hms.model.basin.routing.LagAndKRouting;
import hms.model.basin.routing.LagRouting;
import hms.model.basin.routing.ModifiedPulsRouting;
import hms.model.basin.routing.MuskingumCungeRouting;
import hms.model.basin.routing.MuskingumRouting;
import hms.model.basin.routing.NormalDepthRouting;
import hms.model.basin.routing.RoutingMethod;
import hms.model.basin.routing.StraddleStaggerRouting;
import hms.model.basin.snow.EnergyBudgetSnow;
import hms.model.basin.snow.GriddedEnergyBudget;
import hms.model.basin.snow.GriddedTemperatureIndexElement;
import hms.model.basin.snow.GriddedHybridSnow;
import hms.model.basin.snow.SnowElement;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.snow.TemperatureIndexSnow;
import hms.model.data.SeriesDescriptor;
import hms.model.met.MetComponent;
import hms.model.met.evapotranspiration.ConstantEvapotranspiration;
import hms.model.met.evapotranspiration.ElementEvapotranspiration;
import hms.model.met.evapotranspiration.GriddedEvapotranspiration;
import hms.model.met.evapotranspiration.PatternEvapotranspiration;
import hms.model.met.evapotranspiration.TableEvapotranspiration;
import hms.model.met.evapotranspiration.ZoneEvapotranspiration;
import hms.results.ResultData;
import hms.gui.Disposable;
import hms.model.basin.identifier.ReachKeys;

import java.beans.PropertyChangeListener;

/**
 * Everything declared here except getName has a default, so an implementing row supplies only the
 * methods its own naming needs.
 */
public interface ElementView extends Disposable {

  /**
   * The only method declared here without a body. getBasin turns it into a key through
   * ReachKeys.of, so a row that overrides none of the key methods is still keyed, and compared, by
   * its name.
   */
  String getName();

  /**
   * The key of the row's element; the rows name it getModel, getIdentifier or getBasin, so each
   * default hands on to the next and the last builds the key from the name.
   */
  default ElementIdentifier getModel() {
    // Overriding one link changes the key for every link above it. For example, a row overriding
    // getIdentifier changes what getModel returns, but getBasin still builds its key from the
    // name.
    return getIdentifier();
  }

  /**
   * @return the key of the row's element, as {@link #getModel}
   */
  default ElementIdentifier getIdentifier() {
    return getBasin();
  }

  /**
   * @return the key of the row's element, built from its name
   */
  default ElementIdentifier getBasin() {
    return ReachKeys.of(getName());
  }

  /**
   * Stops telling a listener of changes; rows that name it removePropertyChangeListener override
   * that instead.
   */
  default void removePropertyListener(PropertyChangeListener l) {
    // With no override anywhere, this ends in the empty removePropertyChangeListener, so removing
    // a listener does nothing.
    removePropertyChangeListener(l);
  }

  /**
   * Tells a listener of every change of the row's values; rows that name it
   * addPropertyChangeListener override that instead.
   */
  default void addPropertyListener(PropertyChangeListener l) {
    addPropertyChangeListener(l);
  }

  /**
   * Lets a table hear the row's changes, as {@link #addPropertyListener}.
   *
   * @param l the table's listener
   */
  default void attach(PropertyChangeListener l) {
    // Ends in addPropertyChangeListener, whose default body is empty, so a row that overrides
    // neither adding method accepts the listener and never calls it.
    addPropertyListener(l);
  }

  /**
   * @param l the listener to add, as {@link #addPropertyListener}
   */
  default void addPropertyChangeListener(PropertyChangeListener l) {
  }

  /**
   * @param l the listener to remove, as {@link #removePropertyListener}
   */
  default void removePropertyChangeListener(PropertyChangeListener l) {
  }

  /**
   * Empty by default. dispose calls release, which calls this, so a row that puts its cleanup only
   * here still gets it on dispose. A row that overrides release skips this unless it calls it
   * itself.
   */
  default void refresh() {
  }

  /**
   * Releases what the row holds; most rows stop following their element in refresh.
   */
  default void release() {
    refresh();
  }

  /**
   * Releases the row; see {@link #release}.
   */
  @Override
  default void dispose() {
    release();
  }

  default Sample getState() {
    // Goes through getModel, so the sample follows whichever key method the row overrides.
    return Sample.create(getModel());
  }

  /**
   * Writes the row's pending values to its element. Rows name this step compute, applyChanges,
   * commit, save or saveValues, so each default hands on to the next.
   */
  default void compute() {
    // A row overriding commit has it run from compute and applyChanges as well, while calling save
    // or saveValues on that row still skips commit. With no override, the chain ends in the empty
    // saveValues.
    applyChanges();
  }

  /**
   * Writes the row's pending values, as {@link #compute}.
   */
  default void applyChanges() {
    commit();
  }

  /**
   * Writes the row's pending values, as {@link #compute}.
   */
  default void commit() {
    save();
  }

  /**
   * Writes the row's pending values, as {@link #compute}.
   */
  default void save() {
    saveValues();
  }

  /**
   * Writes the row's pending values, as {@link #compute}; a row with nothing to write keeps this.
   */
  default void saveValues() {
  }

  /**
   * Chooses by runtime class, tested in the order shown, so an object that is an instance of two
   * listed classes gets the first matching view. Anything else, null included because instanceof
   * is false for null, ends in the IllegalStateException.
   */
  static ElementView createMetView(final MetComponent metComponent) {
    if (metComponent instanceof ConstantEvapotranspiration) {
      return new ConstantEvapotranspirationView((ConstantEvapotranspiration) metComponent);
    }
    if (metComponent instanceof TableEvapotranspiration) {
      return new TableEvapotranspirationView((TableEvapotranspiration) metComponent);
    }
    if (metComponent instanceof ElementEvapotranspiration) {
      return new ElementEvapotranspirationView((ElementEvapotranspiration) metComponent);
    }
    if (metComponent instanceof GriddedEvapotranspiration) {
      return new GriddedEvapotranspirationView((GriddedEvapotranspiration) metComponent);
    }
    if (metComponent instanceof ZoneEvapotranspiration) {
      return new ZoneEvapotranspirationView((ZoneEvapotranspiration) metComponent);
    }
    if (metComponent instanceof PatternEvapotranspiration) {
      return new PatternEvapotranspirationView((PatternEvapotranspiration) metComponent);
    }
    throw new IllegalStateException("Element type not supported");
  }

  /**
   * No test on the record; each call gives a new SubbasinRecordView, as createSeriesView does with
   * ElevationRecordView.
   */
  static ElementView createGaugeView(final SubbasinRecord record) {
    return new SubbasinRecordView(record);
  }

  static ElementView createSeriesView(final ElevationRecord record) {
    return new ElevationRecordView(record);
  }

  /**
   * Dispatches on the reported canopy method, then casts, so the object's class must match that
   * method or a ClassCastException escapes. A null method throws NullPointerException at the first
   * equals. Only SIMPLE and DYNAMIC are handled; GRIDDED_SIMPLE is accepted only by
   * createCanopyView.
   */
  static ElementView createEvapotranspirationView(final EvapotranspirationElement model) {
    CanopyMethod method = model.getCanopyMethod();
    if (method.equals(CanopyMethod.SIMPLE)) {
      return new SimpleSubbasinElement((SimpleCanopyElement) model);
    } else if (method.equals(CanopyMethod.DYNAMIC)) {
      return new DynamicCanopyEditor((DynamicCanopyElement) model);
    }
    throw new IllegalStateException("Element type not supported");
  }

  /**
   * Accepts only GRIDDED_SIMPLE, and the grid and sample go to the editor as given. The exception
   * message carries the rejected method in quotes.
   */
  static ElementView createCanopyView(final EvapotranspirationElement model, final Channel grid, final Sample sample) {
    final CanopyMethod method = model.getCanopyMethod();
    if (method.equals(CanopyMethod.GRIDDED_SIMPLE)) {
      return new GriddedCanopyEditor((GriddedCanopyElement) model, grid, sample);
    } else {
      throw new IllegalStateException("canopy method \"" + method + "\" not supported");
    }
  }

  /**
   * Five snow methods, gridded ones included, map to editors with no grid or sample needed.
   * ENERGY_BUDGET is shown by SnowAlbedoEditor. Any other method throws.
   */
  static ElementView createSnowView(final SnowElement model) {
    SnowMethod method = model.getSnowMethod();
    if (method.equals(SnowMethod.TEMPERATURE_INDEX)) {
      return new TemperatureIndexEditor((TemperatureIndexSnow) model);
    } else if (method.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) {
      return new GriddedTemperatureIndexEditor((GriddedTemperatureIndexElement) model);
    } else if (method.equals(SnowMethod.ENERGY_BUDGET)) {
      return new SnowAlbedoEditor((EnergyBudgetSnow) model);
    } else if (method.equals(SnowMethod.GRIDDED_ENERGY_BUDGET)) {
      return new GriddedEnergyBudgetEditor((GriddedEnergyBudget) model);
    } else if (method.equals(SnowMethod.GRIDDED_HYBRID)) {
      return new GriddedHybridSnowEditor((GriddedHybridSnow) model);
    }
    throw new IllegalStateException("Element type not supported");
  }

  /**
   * DYNAMIC and GRIDDED_DYNAMIC pass to helpers that choose by the inner surface model's type, and
   * SIMPLE gets its editor here. GRIDDED_SIMPLE throws here and is handled only by
   * createGriddedSurfaceView.
   */
  static ElementView createSurfaceView(final SurfaceElement model) {
    final SurfaceMethod method = model.getSurfaceMethod();
    if (method.equals(SurfaceMethod.DYNAMIC)) {
      return createDynamicSurfaceView((DynamicSurfaceModel) model);
    } else if (method.equals(SurfaceMethod.GRIDDED_DYNAMIC)) {
      return createGriddedDynamicSurfaceView((GriddedDynamicSurface) model);
    } else if (method.equals(SurfaceMethod.SIMPLE)) {
      return new SimpleSurfaceEditor((SimpleSurfaceElement) model);
    } else {
      throw new IllegalStateException("Element type not supported");
    }
  }

  static ElementView createGriddedSurfaceView(final SurfaceElement model, final Channel grid, final Sample sample) {
    final SurfaceMethod method = model.getSurfaceMethod();
    if (method.equals(SurfaceMethod.GRIDDED_SIMPLE)) {
      return new GriddedSurfaceEditor((GriddedSurface) model, grid, sample);
    } else {
      throw new IllegalStateException("surface method \"" + method + "\" not supported");
    }
  }

  /**
   * PAK_LEE and TIME_SERIES get their own editors, and every other type falls to the general
   * DynamicSurfaceEditor, so an unlisted type never throws here. A null type makes the switch
   * throw NullPointerException.
   */
  private static ElementView createDynamicSurfaceView(final DynamicSurfaceModel model) {
    final SurfaceModelType type = model.getSurfaceModel().getType();
    switch (type) {
      case PAK_LEE:
        return new PakLeeSurfaceEditor(model);
      case TIME_SERIES:
        return new TimeSeriesSurfaceEditor(model);
      default:
        return new DynamicSurfaceEditor(model);
    }
  }

  /**
   * Same split as createDynamicSurfaceView, with the gridded editors.
   */
  private static ElementView createGriddedDynamicSurfaceView(final GriddedDynamicSurface model) {
    final SurfaceModelType type = model.getSurfaceModel().getType();
    switch (type) {
      case PAK_LEE:
        return new GriddedPakLeeSurfaceEditor(model);
      case TIME_SERIES:
        return new GriddedTimeSeriesSurfaceEditor(model);
      default:
        return new GriddedDynamicSurfaceEditor(model);
    }
  }

  /**
   * Ten methods are handled, tested in the order shown, and each cast requires the model's class
   * to match its method. GRIDDED_DEFICIT_CONSTANT is among them with no grid and gives
   * GriddedDeficitConstantEntity. createGriddedLossView gives GriddedDeficitConstantLossEditor for
   * the same method, so which editor appears depends on the factory called.
   */
  static ElementView createLossView(final LossRateMethod model) {
    final LossMethod method = model.getLossMethod();
    if (method.equals(LossMethod.DEFICIT_CONSTANT)) {
      return new DeficitConstantRateEntity((DeficitConstantMethod) model);
    }
    if (method.equals(LossMethod.EXPONENTIAL)) {
      return new LossMethodEntry((ExponentialLoss) model);
    }
    if (method.equals(LossMethod.GREEN_AMPT)) {
      return new GreenAmptSubbasinElement((GreenAmptMethod) model);
    }
    if (method.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
      return new GriddedDeficitConstantEntity((GriddedDeficitConstantMethod) model);
    }
    if (method.equals(LossMethod.LAYERED_GREEN_AMPT)) {
      return new LayeredGreenAmptEditor((LayeredGreenAmptMethod) model);
    }
    if (method.equals(LossMethod.INITIAL_CONSTANT)) {
      return new InitialConstantEditor((ConstantRateModel) model);
    }
    if (method.equals(LossMethod.LINEAR_DEFICIT_CONSTANT)) {
      return new LinearDeficitConstantEditor((LinearDeficitConstant) model);
    }
    if (method.equals(LossMethod.SCS_LOSS)) {
      return new ScsLossEditor((ScsMethod) model);
    }
    if (method.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
      return new SoilMoistureAccountEditor((SoilMoistureAccount) model);
    }
    if (method.equals(LossMethod.SMITH_PARLANGE)) {
      return new SmithParlangeEditor((SmithParlangeLoss) model);
    }
    throw new IllegalStateException("Element type not supported");
  }

  /**
   * Four gridded methods, each editor given the grid and sample. A method not listed, such as
   * SCS_LOSS, reaches default and throws with the method in the message. A null method makes the
   * switch throw NullPointerException first.
   */
  static ElementView createGriddedLossView(final LossRateMethod model, final Channel grid, final Sample sample) {
    final LossMethod method = model.getLossMethod();
    final ElementView view;
    switch (method) {
      case GRIDDED_DEFICIT_CONSTANT:
        view = new GriddedDeficitConstantLossEditor((GriddedDeficitConstantMethod) model, grid, sample);
        break;
      case GRIDDED_SCS_LOSS:
        view = new GriddedScsLossEditor((GriddedScsLoss) model, grid, sample);
        break;
      case GRIDDED_GREEN_AMPT:
        view = new GriddedGreenAmptEntity((GriddedGreenAmptLoss) model, grid, sample);
        break;
      case GRIDDED_SOIL_MOISTURE_ACCOUNT:
        view = new GriddedSoilMoistureEditor((GriddedSoilMoistureAccount) model, grid, sample);
        break;
      default:
        throw new IllegalStateException("loss method \"" + method + "\" not supported");
    }
    return view;
  }

  /**
   * Same as {@link #createTransformView}, the name the transform tables use.
   */
  static ElementView create(final TransformElement model) {
    return createTransformView(model);
  }

  /**
   * Methods with variants (MOD_CLARK, CLARK, S_GRAPH_TRANSFORM, SNYDER) read a second selector
   * after the cast. A variant with no editor leaves its block, the remaining tests compare other
   * methods, and it ends in the final exception. For example, a MOD_CLARK transform whose source
   * is MARICOPA_COUNTY fails both tests in its block and throws.
   */
  static ElementView createTransformView(final TransformElement model) {
    final TransformMethod method = model.getTransformMethod();
    if (method.equals(TransformMethod.MOD_CLARK)) {
      final ModClarkTransform mc = (ModClarkTransform) model;
      final ClarkSource clarkSource = mc.getClarkMethod();
      // The constant is on the left, so a null Clark source fails both tests and reaches the
      // exception. In the CLARK block below, the source is on the left, so a null source throws
      // NullPointerException there.
      if (ClarkSource.SPECIFIED.equals(clarkSource)) {
        return new ModClarkSpecifiedEditor(mc);
      }
      if (ClarkSource.VARIABLE.equals(clarkSource)) {
        return new ModClarkVariableEditor(mc);
      }
    }
    if (method.equals(TransformMethod.TABULAR_TRANSFORM)) {
      return new TabularTransformEditor((TabularTransform) model);
    }
    if (method.equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
      return new DiffusionWaveElement((DiffusionParameters) model);
    }
    if (method.equals(TransformMethod.CLARK)) {
      final ClarkTransform cm = (ClarkTransform) model;
      final ClarkSource clarkSource = cm.getClarkMethod();
      if (clarkSource.equals(ClarkSource.SPECIFIED)) {
        return new SpecifiedClarkEditor(cm);
      }
      if (clarkSource.equals(ClarkSource.MARICOPA_COUNTY)) {
        return new MaricopaCountyClarkEditor(cm);
      }
      if (clarkSource.equals(ClarkSource.VARIABLE)) {
        return new ClarkVariableEditor(cm);
      }
    }
    // SPECIFIED and MARICOPA are the two lag methods with editors; MARICOPA is shown by
    // TransformRow.
    if (method.equals(TransformMethod.S_GRAPH_TRANSFORM)) {
      final SGraphTransform sg = (SGraphTransform) model;
      final LagMethod value = sg.getSGraphMethod();
      if (value.equals(LagMethod.SPECIFIED)) {
        return new SGraphSpecifiedEditor(sg);
      }
      if (value.equals(LagMethod.MARICOPA)) {
        return new TransformRow(sg);
      }
    }
    // Three Snyder variants, STANDARD, FT_WORTH and TULSA, each have their own row.
    if (method.equals(TransformMethod.SNYDER)) {
      final SnyderTransform snyderTransform = (SnyderTransform) model;
      final SnyderMethod snyderMethod = snyderTransform.getSnyderMethod();
      if (snyderMethod.equals(SnyderMethod.STANDARD)) {
        return new SnyderStandardEditor(snyderTransform);
      }
      if (snyderMethod.equals(SnyderMethod.FT_WORTH)) {
        return new BasinParameterEntity(snyderTransform);
      }
      if (snyderMethod.equals(SnyderMethod.TULSA)) {
        return new ReachParameterItem(snyderTransform);
      }
    }
    if (method.equals(TransformMethod.SCS_TRANSFORM)) {
      return new ScsTransformEditor((ScsTransform) model);
    }
    // The message concatenates the model, so it shows the model's toString.
    throw new IllegalStateException("Element type not supported: " + model);
  }

  /**
   * Eight route methods, tested in the order shown; each cast must agree with the reported method.
   * Any method not listed throws.
   */
  static ElementView createRoutingView(final RoutingMethod model) {
    RouteMethod method = model.getRouteMethod();
    if (method.equals(RouteMethod.LAG)) {
      return new LagEditor((LagRouting) model);
    }
    if (method.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
      return new RouteElement((KinematicWaveRouting) model);
    }
    if (method.equals(RouteMethod.LAG_AND_K)) {
      return new LagAndKEditor((LagAndKRouting) model);
    }
    if (method.equals(RouteMethod.MODIFIED_PULS)) {
      return new ModifiedPulsEditor((ModifiedPulsRouting) model);
    }
    if (method.equals(RouteMethod.MUSKINGUM)) {
      return new ContainerElement((MuskingumRouting) model);
    }
    if (method.equals(RouteMethod.NORMAL_DEPTH)) {
      return new NormalDepthEditor((NormalDepthRouting) model);
    }
    if (method.equals(RouteMethod.STRADDLE_STAGGER)) {
      return new StraddleStaggerEditor((StraddleStaggerRouting) model);
    }
    if (method.equals(RouteMethod.MUSKINGUM_CUNGE)) {
      return new MuskingumCungeEditor((MuskingumCungeRouting) model);
    }
    throw new IllegalStateException("Element type not supported");
  }

  /**
   * Six methods map to five editors. LINEAR_RESERVOIR and MESH_LINEAR_RESERVOIR_INTERFLOW share
   * one editor, so both must be backed by a LinearReservoirBaseflow.
   */
  static ElementView createBaseflowView(final Baseflow model) {
    BaseflowMethod method = model.getBaseflowMethod();
    if (method.equals(BaseflowMethod.LINEAR_RESERVOIR) || method.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
      return new LinearReservoirModel((LinearReservoirBaseflow) model);
    }
    if (method.equals(BaseflowMethod.BOUNDED_RECESSION)) {
      return new BoundedRecessionEditor((BoundedRecessionBaseflow) model);
    }
    if (method.equals(BaseflowMethod.MONTHLY_CONSTANT)) {
      return new MonthlyConstantEditor((MonthlyConstantBaseflow) model);
    }
    if (method.equals(BaseflowMethod.NL_BOUSSINESQ)) {
      return new NonlinearBoussinesqEditor((NonlinearBoussinesqBaseflow) model);
    }
    if (method.equals(BaseflowMethod.RECESSION)) {
      return new RecessionEditor((RecessionBaseflow) model);
    }
    throw new IllegalStateException("Element type not supported");
  }

  /**
   * Each call wraps the results in a new ResultsView; createNamedResultsView also passes the
   * scenario name and series descriptor.
   */
  static ElementView createResultsView(final ResultData results) {
    return new ResultsView(results);
  }

  static ElementView createNamedResultsView(final ResultData results, final String scenario, final SeriesDescriptor descriptor) {
    return new NamedResultsView(results, scenario, descriptor);
  }

  /**
   * Dispatches on the type of the subbasin's discretization rather than a method enum. STRUCTURED,
   * UNSTRUCTURED and FILE_SPECIFIED each have one view, and each view receives the subbasin
   * itself, not the discretization.
   */
  static ElementView createBasinView(final Subbasin subbasin) {
    final ElementType type = subbasin.getDiscretization().getType();
    if (type.equals(ElementType.STRUCTURED)) {
      return new StructuredDiscretizationEditor(subbasin);
    }
    if (type.equals(ElementType.UNSTRUCTURED)) {
      return new UnstructuredConnectionRow(subbasin);
    }
    if (type.equals(ElementType.FILE_SPECIFIED)) {
      return new DiscretizationEditor(subbasin);
    } else {
      throw new IllegalStateException("Element type not supported");
    }
  }

  /**
   * Seven erosion methods have editors; the two USGS methods use the rows ErosionSubbasinRow and
   * ErosionLtRow.
   */
  static ElementView createErosionView(final ErosionModel model) {
    ErosionMethod method = model.getErosionMethod();
    if (method.equals(ErosionMethod.MUSLE)) {
      return new MusleEditor((MusleErosionModel) model);
    }
    if (method.equals(ErosionMethod.BUILD_UP_WASH_OFF)) {
      return new BuildUpWashOffEditor((BuildUpWashOffModel) model);
    }
    if (method.equals(ErosionMethod.LA_DEBRIS_FLOW)) {
      return new LosAngelesDebrisFlowEditor((LosAngelesDebrisFlow) model);
    }
    if (method.equals(ErosionMethod.LA_DEBRIS_FLOW_2T5)) {
      return new LosAngelesDebrisFlow2T5Editor((LosAngelesDebrisFlow2T5) model);
    }
    if (method.equals(ErosionMethod.MSDPM)) {
      return new MsdpmEditor((MsdpmDebrisFlow) model);
    }
    if (method.equals(ErosionMethod.USGS_EMERGENCY_ASSESSMENT)) {
      return new ErosionSubbasinRow((UsgsEmergencyAssessment) model);
    }
    if (method.equals(ErosionMethod.USGS_LONG_TERM)) {
      return new ErosionLtRow((UsgsLongTermDebrisFlow) model);
    }
    throw new IllegalStateException("Element type not supported");
  }

  /**
   * The five listed methods share one call, ReachComponents.getInstance, which receives the whole
   * SedimentRouting. The switch only screens out other methods and names the rejected one in the
   * message. A null method throws NullPointerException from the switch.
   */
  static ElementView createSedimentView(final SedimentRouting type) {
    switch (type.getMethod()) {
      case MUSKINGUM:
      case LINEAR_RESERVOIR:
      case FISCHER:
      case SWAT:
      case NONE:
        return ReachComponents.getInstance(type);
      default:
        throw new IllegalStateException("Element type not supported: " + type.getMethod());
    }
  }

  /**
   * Has Comparator's compare shape, so ElementView::compareElements can sort rows by the keys from
   * getModel; with the default chain, that is the key built from each name. A null key on e1
   * throws NullPointerException.
   */
  static int compareElements(final ElementView e1, final ElementView e2) {
    return e1.getModel().compareTo(e2.getModel());
  }
}
