/*
 * Pairs a label with a simulation combo box and turns each combo action into a property change
 * event named by the SimulationCombo_Property_Selected message. The event carries the selected
 * type's enum name as its old value and the selected run name as its new value.
 */
package hms.gui.report.standard;

import hms.Messages;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.combo.SimulationComboBox;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is a panel that wraps a simulation combobox along with its label. It also implements
 * PropertyChangeSource so listeners can be notified when a simulation is selected
 */
public class SimulationSelectionPanel extends JPanel implements PropertyChangeSource {
    private final SimulationComboBox simulationCombo;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    SimulationSelectionPanel() {
        setLayout(new FlowLayout(FlowLayout.LEFT));

        JLabel label = new JLabel(Messages.getString("SimulationPanel_Standard_Compute_L"));
        label.setToolTipText(Messages.getString("SimulationPanel_Standard_Compute_TT"));

        simulationCombo = new SimulationComboBox();
        simulationCombo.addActionListener( (evt) ->
                fireSelectionChanged(simulationCombo.getSelectedType().name(), simulationCombo.getSelectedName()));

        add(label);
        add(simulationCombo);
    }

    /**
     * PropertyChangeSupport drops the event when both values are equal and non-null.
     */
    private void fireSelectionChanged(Object oldValue, Object newValue){
        changeSupport.firePropertyChange(
                Messages.getString("SimulationCombo_Property_Selected"),
                oldValue,
                newValue);
    }

    /**
     * Fires the current selection on demand, so a listener added after the combo was filled still
     * learns what is selected.
     */
    public void notifySelection(){
        fireSelectionChanged(simulationCombo.getSelectedType().name(), simulationCombo.getSelectedName());
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
