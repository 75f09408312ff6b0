package hms.gui.k.editors;

import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.surface.SurfaceElement;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * The row of a subbasin in a table of surface methods. Besides the method's own values it holds
 * the name of the subbasin the surface belongs to, as text, until the row is applied.
 */
public abstract class SurfaceMethodEntry implements Disposable, ElementView, ParameterSettable {

  /** The surface method shown. */
  protected final SurfaceElement surface;

  /** Tells the table of changed values. */
  protected final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  /** The name of the subbasin the surface belongs to, as typed. */
  protected String subbasinName;

  /**
   * @param surface the surface method of a subbasin
   */
  protected SurfaceMethodEntry(SurfaceElement surface) {
    this.surface = surface;
    this.subbasinName = surface.getElement().getName();
  }

  @Override
  public String getName() {
    return surface.getElement().getName();
  }

  /**
   * @return the name of the subbasin the surface belongs to, as typed
   */
  String getSubbasinName() {
    return subbasinName;
  }

  /**
   * @param name the name of the subbasin the surface belongs to
   */
  void setSubbasinName(String name) {
    String old = subbasinName;
    subbasinName = name;
    changeSupport.firePropertyChange("subbasinName", old, name);
  }

  /**
   * @return whether the subbasin typed differs from the surface's
   */
  abstract boolean isSubbasinModified();

  /**
   * @param name the name of a subbasin
   * @return the subbasin of that name in the surface's basin model, or the surface's own subbasin
   *     when there is none
   */
  Subbasin resolveSubbasin(String name) {
    Subbasin own = surface.getElement();
    BasinModel model = own.getBasinModel();
    if (model != null && name != null) {
      for (Subbasin subbasin : model.<Subbasin>getSubbasins()) {
        if (Objects.equals(subbasin.getName(), name)) {
          return subbasin;
        }
      }
    }
    return own;
  }

  @Override
  public void addPropertyListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }
}
