package hms.gui.basin.area;

import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import javax.swing.JTable;

/**
 * Base of the editors of a meteorologic method. A host lays out the editor's rows, shows its table
 * when it has one, and lays the rows out again when the editor reports a change.
 */
public abstract class MethodEditor implements Applyable, PropertyChangeSource, Reloadable, Disposable {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * @return the cells of the editor's rows, in order
     */
    public abstract Component[] getEditorComponents();

    /**
     * @return the table the method is edited in below the rows, or null without one
     */
    public abstract JTable getTable();

    /**
     * @return true when a row holds an edit that was not applied
     */
    public abstract boolean isModified();

    /**
     * Tells the host that the rows changed. Both values are null so the event is always delivered.
     */
    public void notifyChanged() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
