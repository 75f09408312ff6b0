/*
 * Builds and serves as the base for the editor panel of a single gate, choosing a concrete editor
 * from the gate's runtime type. The factory checks for a radial gate first, then a gate element,
 * and otherwise returns an empty panel. Subclasses share one PropertyChangeSupport, and they call
 * refreshAll to ask listeners to redo the layout.
 */
package hms.gui.spillway;

import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.GateElement;
import hms.model.basin.hydraulics.RadialGate;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class ElementEditorPanel implements ComponentEditor, Applyable, PropertyChangeSource,
        Reloadable, Disposable {

  /**
   * Events carry this panel as their source.
   */
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  /**
   * The RadialGate test runs first, so a gate matching both types gets the radial editor. A null
   * gate fails both instanceof tests and gets the empty panel.
   */
  public static ElementEditorPanel create(Gate gate) {
    if (gate instanceof RadialGate rg) {
      return new RadialGateEditor(rg);
    }
    if (gate instanceof GateElement ge) {
      return new GateControlPanel(ge);
    }
    return createDefault();
  }

  private static ElementEditorPanel createDefault() {
    return new EmptyElementEditorPanel();
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  /**
   * 向监听者广播 Refresh 事件，使上层容器重新布局组件。
   */
  void refreshAll() {
    // With both values null, PropertyChangeSupport still delivers the event, so every call reaches
    // the listeners.
    changeSupport.firePropertyChange("Refresh", null, null);
  }
}
