package hms.gui.energybudget;

import hms.gui.Disposable;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the temperature index snow editors. A host lays out the editor's rows, reloads them from
 * the model, applies them, and lays them out again when the editor sends a "Refresh" event because
 * the rows shown changed.
 */
public abstract class TempIndexEditorBase implements Disposable {

  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  /**
   * @return the cells of the rows, in order
   */
  public abstract Component[] getComponents();

  /**
   * Loads every row from the model.
   */
  public abstract void updateFromModel();

  /**
   * Writes every row to the model.
   */
  public abstract void applyToModel();

  /**
   * Tells the host that the rows shown changed. Both values are null so the event is always
   * delivered.
   */
  protected void refreshLayout() {
    changeSupport.firePropertyChange("Refresh", null, null);
  }

  /**
   * @param listener told when the rows shown change
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  /**
   * @param listener a listener added before
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }
}
