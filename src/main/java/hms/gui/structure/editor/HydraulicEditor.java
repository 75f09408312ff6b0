package hms.gui.structure.editor;

import hms.gui.basin.Displayable;
import hms.gui.basin.Enableable;
import hms.gui.basin.Revertable;
import hms.gui.basin.Saveable;
import hms.gui.Disposable;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.FlowDiverter;
import hms.model.basin.diverter.FlowDiversionMethod;
import hms.model.basin.diverter.FlowGageDiverter;
import hms.model.basin.diverter.InflowDiverter;
import hms.model.basin.diverter.LateralWeirDiverter;
import hms.model.basin.diverter.PumpDiverter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Defines the base behavior for the diversion
 * method editors
 */
public abstract class HydraulicEditor implements Saveable, Revertable, Enableable, Displayable, Disposable {

    /**
     * Property change events are fired with this editor as their source.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Adds/Registers a change listener for the panel.
     * @param listener property change listener to be added
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes/Deregisters a change listener for the panel.
     * @param listener property change listener to remove
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Closing the editor detaches it from its model.
     */
    @Override
    public void dispose() {
        detach();
    }

    /**
     * Creates the editor matching the diversion method of the element
     * @param basin the element whose method is edited
     */
    public static HydraulicEditor create(Diversion basin) {
        // Each method type is mapped to its own editor. A null method, or one with no matching
        // branch, gets the empty editor. The element itself must not be null.
        FlowDiversionMethod diverter = basin.getFlowMethod();
        // Branches are tested top to bottom, so the first matching type decides the editor.
        if (diverter instanceof FlowDiverter flow) {
            return new ConstantFlowEditor(flow);
        } else if (diverter instanceof InflowDiverter inflow) {
            return new InflowDiversionEditor(inflow);
        } else if (diverter instanceof LateralWeirDiverter weir) {
            return new BroadCrestedWeirEditor(weir);
        } else if (diverter instanceof PumpDiverter pump) {
            return new PumpMethodPanel(pump);
        } else if (diverter instanceof FlowGageDiverter gage) {
            return new FlowGagePanel(gage);
        } else {
            return createFallback();
        }
    }

    private static HydraulicEditor createFallback() {
        return new EmptyHydraulicEditor();
    }
}
