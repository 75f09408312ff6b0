package hms.gui.energybudget;

import hms.model.basin.snow.GriddedHybridSnow;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the editors of an energy budget method's initial state. It shows the method's energy
 * budget parameter rows; a subclass adds its initial state rows before them.
 */
public abstract class EnergyInitPanel {

    /** The method edited. */
    protected final GriddedHybridSnow model;

    private final EnergyBudgetBasePanel parameters;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * @param model the method edited
     */
    protected EnergyInitPanel(GriddedHybridSnow model) {
        this.model = model;
        parameters = new EnergyBudgetBasePanel(model);
    }

    /**
     * Lets go of what the rows hold.
     */
    public void release() {
        parameters.dispose();
    }

    /**
     * @return the cells of the parameter rows, in order
     */
    public Component[] getFormComponents() {
        return parameters.getComponents();
    }

    /**
     * Shows the method's parameter values again.
     */
    public void refresh() {
        parameters.refresh();
    }

    /**
     * Writes the parameter rows to the method.
     */
    public void save() {
        parameters.apply();
    }

    /**
     * Tells the host that the rows shown changed. Both values are null so the event is always
     * delivered.
     */
    protected void updateLayout() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    /**
     * @param listener told when the rows shown change
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
