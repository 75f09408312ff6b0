/*
 * Follows the components of one subbasin and asks a view controller to show an element when a
 * component the definition displays changes. Each component callback first checks the definition's
 * component type and, for most of them, that the component's method equals the definition's. If
 * both hold, it passes the element's name to showElement. The state-changed callbacks skip those
 * checks and refresh the whole view. Transform and parameter changes can also show the followed
 * subbasin itself. After disconnect the view is null, and the resulting NullPointerException in
 * any callback is caught and logged as a warning.
 */
package hms.gui.element;

import hms.model.basin.ElementAdapter;
import hms.model.basin.Subbasin;
import hms.model.basin.baseflow.Baseflow;
import hms.model.basin.canopy.EvapotranspirationElement;
import hms.model.basin.erosion.ErosionModel;
import hms.model.basin.surface.SurfaceElement;
import hms.model.basin.transform.TransformElement;
import hms.model.basin.transform.TransformMethod;
import app.model.basin.loss.LossRateMethod;
import hms.ParameterValue;

import java.util.logging.Level;
import java.util.logging.Logger;

class ElementUpdateListener extends ElementAdapter {

  /**
   * Set to null by disconnect; a later callback then throws NullPointerException inside its try
   * block, which is logged as a warning.
   */
  protected ElementController view;

  final ElementController definition;

  /** The subbasin whose components are followed. */
  private final Subbasin subbasin;

  /**
   * The parent subbasin is given to ElementAdapter and also kept, because transformChanged and
   * parameterChanged show the subbasin's own name rather than a component's.
   */
  public ElementUpdateListener(ElementController controller, ElementController model, Subbasin parent) {
    super(parent);
    subbasin = parent;
    definition = controller;
    view = model;
  }

  /**
   * disconnect
   */
  @Override
  public void disconnect() {
    super.disconnect();
    view = null;
  }

  /**
   * Change the view when the loss method changes
   */
  @Override
  public void lossChanged(LossRateMethod basinElement) {
    try {
      if (definition.getComponentType() == 2) {
        // Unlike ChildChangeListener, a mismatch removes nothing; the view is only asked to show
        // the element. A null loss method on the definition throws NullPointerException here,
        // which is logged.
        if (definition.getLossMethod().equals(basinElement.getLossMethod())) {
          view.showElement(basinElement.getElement().getName());
        }
      }
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
    }
  }

  /**
   * The flag is not read: any state change refreshes the whole view, whatever the definition's
   * component type. The canopy and surface state callbacks below do the same.
   */
  @Override
  public void lossStateChanged(boolean bool) {
    try {
      view.updateView();
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
    }
  }

  @Override
  public void canopyChanged(EvapotranspirationElement evapotranspirationElement) {
    try {
      if (definition.getComponentType() == 9) {
        if (definition.getCanopyMethod().equals(evapotranspirationElement.getCanopyMethod())) {
          view.showElement(evapotranspirationElement.getElement().getName());
        }
      }
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger()
          .log(Level.WARNING, ex, ex::getMessage);
    }
  }

  @Override
  public void canopyStateChanged(boolean bool) {
    try {
      view.updateView();
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
    }
  }

  @Override
  public void surfaceChanged(SurfaceElement surfaceElement) {
    try {
      if (definition.getComponentType() == 10) {
        if (definition.getSurfaceMethod().equals(surfaceElement.getSurfaceMethod())) {
          view.showElement(surfaceElement.getElement().getName());
        }
      }
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger()
          .log(Level.WARNING, ex, ex::getMessage);
    }
  }

  @Override
  public void surfaceStateChanged(boolean bool) {
    try {
      view.updateView();
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
    }
  }

  /**
   * Change the view when transform method changes
   */
  @Override
  public void transformChanged(final TransformElement themodel) {
    try {
      // With component type 3 and a matching method, the transform's owner element is shown.
      // Otherwise, for component type 2, 9 or 10, a KINEMATIC_WAVE transform shows the followed
      // subbasin. For example, type 9 with KINEMATIC_WAVE shows subbasin.getName(), while type 9
      // with any other transform shows nothing. The constant is on the left, so a null transform
      // method just fails those tests.
      if ((definition.getComponentType() == 3) && (definition.getTransformMethod().equals(themodel.getTransformMethod()))) {
        view.showElement(themodel.getOwnerElement().getName());
      } else if ((definition.getComponentType() == 2) && (TransformMethod.KINEMATIC_WAVE.equals(themodel.getTransformMethod()))) {
        view.showElement(subbasin.getName());
      } else if ((definition.getComponentType() == 9) && (TransformMethod.KINEMATIC_WAVE.equals(themodel.getTransformMethod()))) {
        view.showElement(subbasin.getName());
      } else if ((definition.getComponentType() == 10) && (TransformMethod.KINEMATIC_WAVE.equals(themodel.getTransformMethod()))) {
        view.showElement(subbasin.getName());
      }
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger()
          .log(Level.WARNING, ex, ex::getMessage);
    }
  }

  @Override
  public void baseflowChanged(final Baseflow evt) {
    try {
      if ((definition.getComponentType() == 4) && (definition.getBaseflowMethod().equals(evt.getBaseflowMethod()))) {
        // The name comes from the baseflow's parent element. Loss, canopy, surface and erosion use
        // getElement, and transform uses getOwnerElement.
        view.showElement(evt.getParentElement().getName());
      }
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger()
          .log(Level.WARNING, ex, ex::getMessage);
    }
  }

  @Override
  public void erosionChanged(final ErosionModel evt) {
    try {
      if ((definition.getComponentType() == 5) && (definition.getErosionMethod().equals(evt.getErosionMethod()))) {
        view.showElement(evt.getElement().getName());
      }
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger()
          .log(Level.WARNING, ex, ex::getMessage);
    }
  }

  @Override
  public void parameterChanged(final ParameterValue parameterValue) {
    try {
      // The parameter value is not read; with component type 6, any parameter change shows the
      // followed subbasin.
      if ((definition.getComponentType() == 6)) {
        view.showElement(subbasin.getName());
      }
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger()
          .log(Level.WARNING, ex, ex::getMessage);
    }
  }
}
