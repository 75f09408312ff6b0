/*
 * Keeps a view's element list in step with a basin model. When a subbasin's canopy, surface, loss,
 * transform, baseflow or erosion method changes, the matching handler compares the subbasin's new
 * method with the one held by the definition controller. If they match, it adds the subbasin to
 * the view. If they differ and the definition already contains the subbasin by name, it removes
 * the subbasin from the view. Each handler acts only when the definition's component type equals
 * the one number it checks, so one listener serves whichever component the definition shows. The
 * definition is only read and the view is only written.
 */
package hms.gui.element;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;

import java.util.logging.Level;
import java.util.logging.Logger;

class ChildChangeListener extends BasinModelAdapter {

  /**
   * Set to null by disconnect. After that, any handler that reaches it throws NullPointerException
   * inside its try block, and the catch logs a warning instead of passing the error on.
   */
  protected ElementController view;

  /**
   * Only read here: it supplies the component type, the method value a subbasin must match, and
   * the containsElement lookup by name.
   */
  final ElementController definition;

  public ChildChangeListener(ElementController controller, ElementController model, BasinModel parent) {
    super(parent);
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
   * Change the view when a subbasin's canopy method changes
   */
  @Override
  public void canopyMethodChanged(final BasinElement evt) {
    try {
      if (definition.getComponentType() == 9) {
        // The cast requires evt to be a Subbasin, and a ClassCastException is not caught. The
        // equals runs on the subbasin's method, so a null method there throws
        // NullPointerException, which is logged.
        if (((Subbasin) evt).getCanopyMethod().equals(definition.getCanopyMethod())) {
          view.addElement(evt);
        } else if (definition.containsElement(evt.getName())) {
          // Reached only when the methods differ and the definition already lists the element by
          // name, so a subbasin that never matched is left out of the view.
          view.removeElement(evt);
        }
      }
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger()
          .log(Level.WARNING, ex, ex::getMessage);
    }
  }

  /**
   * Same add-or-remove test as canopyMethodChanged, applied when the component type is 10 and
   * comparing surface methods.
   */
  @Override
  public void surfaceMethodChanged(final BasinElement evt) {
    try {
      if (definition.getComponentType() == 10) {
        if (((Subbasin) evt).getSurfaceMethod().equals(definition.getSurfaceMethod())) {
          view.addElement(evt);
        } else if (definition.containsElement(evt.getName())) {
          view.removeElement(evt);
        }
      }
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger()
          .log(Level.WARNING, ex, ex::getMessage);
    }
  }

  @Override
  public void lossMethodChanged(final BasinElement evt) {
    try {
      if (definition.getComponentType() == 2) {
        if (((Subbasin) evt).getLossMethod().equals(definition.getLossMethod())) {
          view.addElement(evt);
        } else if (definition.containsElement(evt.getName())) {
          view.removeElement(evt);
        }
      }
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger()
          .log(Level.WARNING, ex, ex::getMessage);
    }
  }

  /**
   * Change the view when a subbasin's transform method changes
   */
  @Override
  public void transformMethodChanged(final BasinElement evt) {
    try {
      if (definition.getComponentType() == 3) {
        if (((Subbasin) evt).getTransformMethod().equals(definition.getTransformMethod())) {
          view.addElement(evt);
        } else if (definition.containsElement(evt.getName())) {
          view.removeElement(evt);
        }
      }
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger()
          .log(Level.WARNING, ex, ex::getMessage);
    }
  }

  @Override
  public void baseflowMethodChanged(final BasinElement evt) {
    try {
      if (definition.getComponentType() == 4) {
        if (((Subbasin) evt).getBaseflowMethod().equals(definition.getBaseflowMethod())) {
          view.addElement(evt);
        } else if (definition.containsElement(evt.getName())) {
          view.removeElement(evt);
        }
      }
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger()
          .log(Level.WARNING, ex, ex::getMessage);
    }
  }

  /**
   * Change the view when a subbasin's erosion method changes
   */
  @Override
  public void erosionMethodChanged(final BasinElement evt) {
    try {
      if (definition.getComponentType() == 5) {
        if (((Subbasin) evt).getErosionMethod().equals(definition.getErosionMethod())) {
          view.addElement(evt);
        } else if (definition.containsElement(evt.getName())) {
          view.removeElement(evt);
        }
      }
    } catch (NullPointerException ex) {
      Logger.getAnonymousLogger()
          .log(Level.WARNING, ex, ex::getMessage);
    }
  }
}
