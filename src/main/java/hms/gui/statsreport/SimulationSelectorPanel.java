/*
 * Shows a labelled simulation combo box and turns its action events into property change events
 * for registered listeners. Each event carries the base simulation name as the old value and the
 * selected simulation as the new value, rather than a before-and-after pair.
 */
package hms.gui.statsreport;

import hms.Messages;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.combo.SimulationComboBox;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SimulationSelectorPanel extends JPanel implements PropertyChangeSource {
    private final SimulationComboBox simulationCombo;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    SimulationSelectorPanel() {
        setLayout(new FlowLayout(FlowLayout.LEFT));

        JLabel label = new JLabel(Messages.getString("SimulationPanel_Stats_SimulationRun_L"));
        label.setToolTipText(Messages.getString("SimulationPanel_Stats_SimulationRun_TT"));

        simulationCombo = new SimulationComboBox();
        simulationCombo.addActionListener(e -> this.fireSelectionChanged(simulationCombo.getBaseSimulation().name(), simulationCombo.getSelectedSimulation()));

        add(label);
        add(simulationCombo);
    }

    private void fireSelectionChanged(Object oldValue, Object newValue) {
        // PropertyChangeSupport drops the event when both values are non-null and equal, so a
        // selection equal to the base name notifies no listener.
        changeSupport.firePropertyChange(Messages.getString("SimulationCombo_Property_Selected"), oldValue, newValue);
    }

    /**
     * Lets an owner push the combo's current state to listeners that were added after
     * construction.
     */
    void fireCurrentSelection() {
        fireSelectionChanged(simulationCombo.getBaseSimulation().name(), simulationCombo.getSelectedSimulation());
    }

    public void addSelectionListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeSelectionListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
