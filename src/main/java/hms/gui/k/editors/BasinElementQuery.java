package hms.gui.k.editors;

import app.model.basin.loss.LossMethod;
import hms.gui.element.ElementController;
import hms.model.basin.BasinProxy;
import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.erosion.SedimentRoutingMethod;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the elements of a basin that use a method and opens their global parameter table, so
 * that a wizard can set the values it derived on the table's rows and the user can review and
 * apply them there. A query is built by naming the basin and the method; the table is built the
 * first time it is asked for, in a mode: mode 2 shows the subbasins' secondary loss, any other
 * mode their loss.
 */
public final class BasinElementQuery {

  private BasinProxy basin;
  private final List<Object> methods = new ArrayList<>();
  private final Map<Integer, BasinTable> tables = new HashMap<>();

  private BasinElementQuery() {
  }

  /**
   * @return a new query, to be given a basin and a method
   */
  public static BasinElementQuery builder() {
    return new BasinElementQuery();
  }

  /**
   * @return a new query, as {@link #builder}
   */
  public static BasinElementQuery newQuery() {
    return new BasinElementQuery();
  }

  /**
   * @return a new query, as {@link #builder}
   */
  public static BasinElementQuery getInstance() {
    return new BasinElementQuery();
  }

  /**
   * @param basin the basin whose elements are listed
   * @return this query
   */
  public BasinElementQuery basin(BasinProxy basin) {
    this.basin = basin;
    return this;
  }

  /**
   * @param basin the basin whose elements are listed, as {@link #basin}
   * @return this query
   */
  public BasinElementQuery forBasin(BasinProxy basin) {
    return basin(basin);
  }

  /**
   * @param method the method whose elements are listed: a loss, transform, baseflow, canopy,
   *     surface, snow, erosion or route method, or a sediment routing type
   * @return this query
   */
  public BasinElementQuery method(Object method) {
    methods.add(method);
    return this;
  }

  /** @param method a transform method @return this query */
  public BasinElementQuery transform(TransformMethod method) {
    return method(method);
  }

  /** @param method a canopy method @return this query */
  public BasinElementQuery withCanopyMethod(CanopyMethod method) {
    return method(method);
  }

  /** @param method a loss method @return this query */
  public BasinElementQuery withLossMethod(LossMethod method) {
    return method(method);
  }

  /** @param method a route method @return this query */
  public BasinElementQuery withRouteMethod(RouteMethod method) {
    return method(method);
  }

  /** @return this query, ready to build its table */
  public BasinElementQuery build() {
    return this;
  }

  /** @return this query, as {@link #build} */
  public BasinElementQuery execute() {
    return this;
  }

  /** @return this query, as {@link #build} */
  public BasinElementQuery elements() {
    return this;
  }

  /**
   * The table of the query's method, built in a mode the first time and opened in the window of
   * the global parameter editor where there is a screen.
   *
   * @param mode 2 for the subbasins' secondary loss, any other for their loss
   * @return the table
   */
  public BasinTable getTable(int mode) {
    int key = mode == 2 ? 2 : 1;
    BasinTable table = tables.get(key);
    if (table == null) {
      if (basin == null || methods.isEmpty()) {
        throw new IllegalStateException("A query needs a basin and a method");
      }
      BasinTypeContext context = new BasinTypeContext(basin, methods.get(0), List.of());
      context.setMode(key);
      if (GraphicsEnvironment.isHeadless()) {
        table = tableFor(context);
      } else {
        table = ElementController.open(basin, context).getElementTable();
      }
      tables.put(key, table);
    }
    return table;
  }

  /**
   * @param mode the mode, as {@link #getTable}
   * @return the table, as {@link #getTable}
   */
  public BasinTable createTable(int mode) {
    return getTable(mode);
  }

  /**
   * @param mode the mode, as {@link #getTable}
   * @return the table, as {@link #getTable}
   */
  public BasinTable at(int mode) {
    return getTable(mode);
  }

  /**
   * Makes the table of a mode the one that is shown, reading its rows again. For a transform whose
   * parameters are given in several ways, the mode names the way by its place among them, and
   * every subbasin with the transform takes it, so its row shows that way's parameters.
   *
   * @param mode the mode, as {@link #getTable}, or the way of giving a transform's parameters
   */
  public void applyMode(int mode) {
    BasinTable table = getTable(mode);
    if (methods.get(0) instanceof TransformMethod) {
      RowMappedTableModel rows = table.getRowModel();
      rows.context.applyTransformMode(mode);
      // The columns are those of the rows, which now list the parameters of the new way.
      rows.columnNames = new String[0];
      rows.reload();
    }
    table.requestFocusInWindow();
  }

  /**
   * @param level the mode, as {@link #applyMode}
   */
  public void setLevel(int level) {
    applyMode(level);
  }

  /**
   * The table of the grid cells of a context's gridded method, shown beside its table of
   * subbasins; the gridded Green and Ampt loss is the method that has one.
   *
   * @param context the context
   * @return the table, with its rows read, or null for a method without one
   */
  public static BasinTable cellsTableFor(BasinTypeContext context) {
    if (!LossMethod.GRIDDED_GREEN_AMPT.equals(context.getMethodType())) {
      return null;
    }
    RowMappedTableModel model = new GriddedGreenAmptTableModel(context);
    model.reload();
    BasinTable table = new GriddedGreenAmptColumns(new BasinTypeHolder(context, model));
    table.setUpColumns();
    return table;
  }

  /**
   * Builds the table of a context's method with the model that shows its columns, or a plain
   * table of the rows' parameters for a method that has none of its own.
   *
   * @param context the context
   * @return the table, with its rows read
   */
  public static BasinTable tableFor(BasinTypeContext context) {
    Object method = context.getMethodType();
    RowMappedTableModel model;
    if (LossMethod.EXPONENTIAL.equals(method)) {
      model = new ExponentialLossTableModel(context);
    } else if (LossMethod.GRIDDED_GREEN_AMPT.equals(method)) {
      model = new GriddedGreenAmptSubbasinTableModel(context);
    } else if (CanopyMethod.DYNAMIC.equals(method)) {
      model = new CanopyTableModel(context);
    } else if (SurfaceMethod.DYNAMIC.equals(method)) {
      model = new DynamicSurfaceTableModel(context);
    } else if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(method)) {
      model = new DiffusionWaveTableModel(context);
    } else if (BaseflowMethod.LINEAR_RESERVOIR.equals(method)
        || BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW.equals(method)) {
      model = new LinearReservoirBasinTableModel(context);
    } else if (ErosionMethod.USGS_EMERGENCY_ASSESSMENT.equals(method)) {
      model = new ErosionEaTableModel(context);
    } else if (ErosionMethod.USGS_LONG_TERM.equals(method)) {
      model = new ErosionLtTableModel(context);
    } else if (hms.model.basin.discretization.ElementType.FILE_SPECIFIED.equals(method)) {
      model = new DiscretizationTableModel(context);
    } else if (hms.model.basin.discretization.ElementType.UNSTRUCTURED.equals(method)) {
      model = new UnstructuredTableModel(context);
    } else if (method instanceof SedimentRoutingMethod) {
      model = new CompositeTableModel(context);
    } else if (RouteMethod.MUSKINGUM.equals(method)) {
      // The Muskingum reach table sets up its columns by these titles, whatever the rows.
      model = new RowMappedTableModel(context) {
        @Override
        void initColumns() {
          columnNames = ContainerElement.columns(context.getUnitSystem());
        }
      };
    } else {
      model = new RowMappedTableModel(context);
    }
    model.reload();
    BasinTypeHolder holder = new BasinTypeHolder(context, model);
    BasinTable table;
    if (model instanceof ExponentialLossTableModel) {
      table = new ExponentialLossTable(holder);
    } else if (model instanceof GriddedGreenAmptSubbasinTableModel) {
      table = new GriddedGreenAmptTable(holder);
    } else if (model instanceof CanopyTableModel) {
      table = new CanopyTable(holder);
    } else if (model instanceof DynamicSurfaceTableModel) {
      table = new DynamicSurfaceTable(holder);
    } else if (model instanceof DiffusionWaveTableModel) {
      table = new DiffusionWaveColumns(holder);
    } else if (model instanceof LinearReservoirBasinTableModel) {
      table = new LinearReservoirSubbasinTable(holder);
    } else if (model instanceof ErosionEaTableModel) {
      table = new ErosionEaTable(holder);
    } else if (model instanceof ErosionLtTableModel) {
      table = new ErosionLtTable(holder);
    } else if (model instanceof DiscretizationTableModel) {
      table = new DiscretizationTable(holder);
    } else if (model instanceof UnstructuredTableModel) {
      table = new DiscretizationColumns(holder);
    } else if (model instanceof CompositeTableModel) {
      table = new ReachTable(holder);
    } else if (RouteMethod.MUSKINGUM.equals(method)) {
      table = new MuskingumReachTableView(holder);
    } else {
      table = new FillActions(holder);
    }
    table.setUpColumns();
    return table;
  }
}
