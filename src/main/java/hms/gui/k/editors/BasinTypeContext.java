package hms.gui.k.editors;

import app.model.basin.loss.LossMethod;
import hms.gui.element.ElementView;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.erosion.ReachSedimentSettings;
import hms.model.basin.erosion.SedimentRoutingMethod;
import hms.model.basin.erosion.SedimentRouting;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.lag.LagMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.ClarkSource;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.SGraphTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What one global parameter table shows: the elements of one basin model that use one method,
 * such as the subbasins with the exponential loss or the reaches routed with Muskingum-Cunge. The
 * method decides whether the rows are subbasins or reaches; the mode picks a subbasin's secondary
 * loss (2) instead of its loss.
 */
public class BasinTypeContext {

  private static final Logger LOGGER = Logger.getLogger(BasinTypeContext.class.getName());

  private final BasinProxy basin;
  private final Object methodType;
  private final ElementType elementType;
  private final List<String> selection;
  private int mode;

  /**
   * @param basin the basin whose model is edited
   * @param methodType the method of the rows: a loss, transform, baseflow, canopy, surface, snow,
   *     erosion or route method, a sediment routing type or a discretization type
   * @param selection the names of the elements selected when the table opened; may be empty
   */
  public BasinTypeContext(BasinProxy basin, Object methodType, List<String> selection) {
    this.basin = basin;
    this.methodType = methodType;
    this.elementType = kindOf(methodType);
    this.selection = selection == null ? List.of() : List.copyOf(selection);
    this.mode = 1;
  }

  /**
   * @param method a method
   * @return reaches for route methods and sediment routing types, subbasins for the rest
   */
  static ElementType kindOf(Object method) {
    return method instanceof RouteMethod || method instanceof SedimentRoutingMethod
        ? ElementType.REACH : ElementType.SUBBASIN;
  }

  /**
   * @return the basin whose model is edited
   */
  public BasinProxy getRunModel() {
    return basin;
  }

  /**
   * @return the basin model whose elements are listed
   */
  public BasinModel getBasinModel() {
    return basin.getModel();
  }

  /**
   * @return the unit system of the basin model: 1 for U.S. customary, 2 for metric
   */
  public int getUnitSystem() {
    return getBasinModel().getUnitSystem();
  }

  /**
   * @return the unit system, as {@link #getUnitSystem}
   */
  public int getUnits() {
    return getUnitSystem();
  }

  /**
   * @return whether the basin model may be changed and saved
   */
  public boolean savePermitted() {
    return getBasinModel().savePermitted();
  }

  /**
   * @return the method of the rows
   */
  public Object getMethodType() {
    return methodType;
  }

  /**
   * @return the sediment routing type of the rows, or null for a table of another method
   */
  public SedimentRoutingMethod getReachMethod() {
    return methodType instanceof SedimentRoutingMethod type ? type : null;
  }

  /**
   * @return SUBBASIN or REACH, the kind of element of the rows
   */
  public ElementType getElementType() {
    return elementType;
  }

  /**
   * @return the names of the elements selected when the table opened
   */
  public List<String> getSelection() {
    return selection;
  }

  /**
   * @return 2 when the rows show the subbasins' secondary loss, else 1
   */
  public int getMode() {
    return mode;
  }

  /**
   * @param mode 2 to show the subbasins' secondary loss, anything else their loss
   */
  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Gives every subbasin with the table's transform the way of giving its parameters at a place
   * among the ways: the sources of the Clark transform's Tc and R, or the lag methods of the
   * S-graph transform.
   *
   * @param mode the place of the way; a place the transform has no way at is left alone
   */
  public void applyTransformMode(int mode) {
    for (Subbasin subbasin : getSubbasins()) {
      if (subbasin.getTransform() instanceof ClarkTransform clark && mode < ClarkSource.values().length) {
        clark.setClarkMethod(ClarkSource.values()[mode]);
      } else if (subbasin.getTransform() instanceof SGraphTransform sGraph && mode < LagMethod.values().length) {
        sGraph.setLagMethod(LagMethod.values()[mode]);
      }
    }
  }

  /**
   * @param typeOrMethod an element type, to list the elements of that type that use the table's
   *     method, or a method, to list the elements that use that method
   * @return the elements in the order of the basin model
   */
  public List<BasinElement> getElements(Object typeOrMethod) {
    BasinModel model = getBasinModel();
    if (model == null) {
      return Collections.emptyList();
    }
    List<BasinElement> result = new ArrayList<>();
    if (typeOrMethod instanceof ElementType type) {
      for (BasinElement element : model.<BasinElement>getElements(type)) {
        if (uses(element, methodType)) {
          result.add(element);
        }
      }
    } else {
      for (BasinElement element : model.<BasinElement>getElements(kindOf(typeOrMethod))) {
        if (uses(element, typeOrMethod)) {
          result.add(element);
        }
      }
    }
    return result;
  }

  /**
   * @return every element of the basin model
   */
  public List<BasinElement> getBasinElements() {
    BasinModel model = getBasinModel();
    return model == null ? Collections.emptyList() : model.getElements(ElementType.UNSPECIFIED);
  }

  /**
   * @return the subbasins that use the table's method
   */
  public List<Subbasin> getSubbasins() {
    List<Subbasin> result = new ArrayList<>();
    for (BasinElement element : getElements(ElementType.SUBBASIN)) {
      result.add((Subbasin) element);
    }
    return result;
  }

  /**
   * @return every subbasin of the basin model, whatever its method, so a table can watch for
   *     subbasins that take up its method later
   */
  public List<Subbasin> getBasins() {
    BasinModel model = getBasinModel();
    return model == null ? Collections.emptyList() : model.getElements(ElementType.SUBBASIN);
  }

  /**
   * @return every subbasin of the basin model, as {@link #getBasins}
   */
  public List<Subbasin> getAddedElements() {
    return getBasins();
  }

  /**
   * @param element an element of the basin model
   * @return whether the element uses the table's method
   */
  public boolean uses(BasinElement element) {
    return uses(element, methodType);
  }

  /**
   * @param element an element
   * @param method a method
   * @return whether the element uses the method
   */
  private boolean uses(BasinElement element, Object method) {
    if (element == null || method == null) {
      return false;
    }
    if (element instanceof Subbasin subbasin) {
      return Objects.equals(method, methodOf(subbasin, method));
    }
    if (element instanceof ReachElement reach) {
      if (method instanceof RouteMethod) {
        return method.equals(reach.getRouteMethod());
      }
      if (method instanceof SedimentRoutingMethod) {
        SedimentRouting source = sourceOf(reach);
        return source != null && method.equals(source.getType());
      }
    }
    return false;
  }

  /**
   * @param subbasin a subbasin
   * @param method a method of the kind wanted
   * @return the subbasin's method of the same kind, or null
   */
  private Object methodOf(Subbasin subbasin, Object method) {
    if (method instanceof LossMethod) {
      if (mode == 2) {
        app.model.basin.loss.LossRateMethod loss = subbasin.getSecondaryLoss();
        return loss == null ? null : loss.getLossMethod();
      }
      return subbasin.getLossMethod();
    }
    if (method instanceof TransformMethod) {
      return subbasin.getTransformMethod();
    }
    if (method instanceof BaseflowMethod) {
      return subbasin.getBaseflowMethod();
    }
    if (method instanceof CanopyMethod) {
      return subbasin.getCanopyMethod();
    }
    if (method instanceof SurfaceMethod) {
      return subbasin.getSurfaceMethod();
    }
    if (method instanceof SnowMethod) {
      return subbasin.getSnowMethod();
    }
    if (method instanceof ErosionMethod) {
      return subbasin.getErosionMethod();
    }
    if (method instanceof hms.model.basin.discretization.ElementType) {
      return subbasin.getDiscretization() == null ? null : subbasin.getDiscretization().getType();
    }
    return null;
  }

  /**
   * @param reach a reach
   * @return the sediment routing of the reach, or null when it has none
   */
  private static SedimentRouting sourceOf(ReachElement reach) {
    ReachSedimentSettings settings = reach.getSedimentSettings();
    return settings == null ? null : settings.getTypeSource();
  }

  /**
   * Makes the row of an element for the table's method.
   *
   * @param element an element that uses the table's method
   * @return its row, or null when the method has no row of its own here
   */
  public ElementView viewOf(BasinElement element) {
    try {
      if (element instanceof ReachElement reach) {
        if (methodType instanceof RouteMethod) {
          return ElementView.createRoutingView(reach.getRoute());
        }
        SedimentRouting source = sourceOf(reach);
        return source == null ? null : ElementView.createSedimentView(source);
      }
      if (!(element instanceof Subbasin subbasin)) {
        return null;
      }
      if (methodType instanceof LossMethod) {
        return ElementView.createLossView(mode == 2 ? subbasin.getSecondaryLoss() : subbasin.getLoss());
      }
      if (methodType instanceof TransformMethod) {
        return ElementView.createTransformView(subbasin.getTransform());
      }
      if (methodType instanceof BaseflowMethod) {
        return ElementView.createBaseflowView(subbasin.getBaseflow());
      }
      if (methodType instanceof CanopyMethod) {
        return ElementView.createEvapotranspirationView(subbasin.getCanopy());
      }
      if (methodType instanceof SurfaceMethod) {
        return ElementView.createSurfaceView(subbasin.getSurface());
      }
      if (methodType instanceof SnowMethod) {
        return ElementView.createSnowView(subbasin.getSnow());
      }
      if (methodType instanceof ErosionMethod) {
        return ElementView.createErosionView(subbasin.getErosionModel());
      }
      if (methodType instanceof hms.model.basin.discretization.ElementType) {
        return ElementView.createBasinView(subbasin);
      }
    } catch (IllegalStateException e) {
      // A gridded method has no row in a table of plain values.
      LOGGER.log(Level.FINE, e, e::getMessage);
    }
    return null;
  }
}
