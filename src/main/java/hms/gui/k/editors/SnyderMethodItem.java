/*
 * Holds a Snyder transform's element name and Snyder method as editable text for a basin editor
 * row; ReachParameterItem extends it. NameListener updates the cached name when the element is
 * renamed. The setter fires property changes, compute writes the method back to the transform, and
 * refresh detaches the name listener.
 */
package hms.gui.k.editors;

import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.ElementListener;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;
import hms.model.basin.snyder.SnyderMethod;
import hms.model.basin.snyder.SnyderTransform;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * This class holds the data and plumbing for
 * a Snyder method. Used for the new basin
 * editor.
 */
public class SnyderMethodItem implements Disposable, ElementView, ParameterSettable {

  final SnyderTransform reach;
  /**
   * Package-private so that NameListener can write it on a rename.
   */
  String name;
  String snyderMethod;
  final PropertyChangeSupport changeSupport;  

  // Listeners
  final ElementListener nameListener;

  /**
   * Dependent on a Snyder transform.
   * @param reach model holding data for this view
   */
  public SnyderMethodItem(SnyderTransform reach) {
    this.reach = reach;
    name = this.reach.getModelElement().getName();
    snyderMethod = this.reach.getSnyderMethod().getName();
    changeSupport = new PropertyChangeSupport(this);
    // Created last, after changeSupport, because the listener fires through it.
    nameListener = new NameListener(this, this.reach.getModelElement());
  
  }

  @Override
  public String getName() { return name; }

  @Override
  public ElementIdentifier getModel() { 
     // Looks up by the current name, which follows renames while the listener is attached.
     return ReachKeys.lookup(name); 
  }

  public SnyderTransform getReach() {
    return reach;
  }

  String getSnyderMethod() { return snyderMethod; }

  void setSnyderMethod(String value) {
    final String oldSnyderMethod = snyderMethod;
    snyderMethod = value;
    changeSupport.firePropertyChange("snyderMethod", oldSnyderMethod, snyderMethod);
  }

  boolean isSnyderMethodChanged() {
    // Compares against the transform's current method each call.
    return !snyderMethod.equals(reach.getSnyderMethod().getName());
  }

  // ParameterSettable

  @Override
  public void setParameter(String p, String value) {
    // no implementation required
  }

  // ElementView

  @Override
  public void compute() {
    // Converts the edited name back to the enum with fromName.
    reach.setSnyderMethod(SnyderMethod.fromName(snyderMethod));
  }

  @Override
  public void addPropertyListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  @Override
   public void refresh() {
     // After this, renames of the element are no longer reflected in name or getModel.
     nameListener.detach();
  }

}
