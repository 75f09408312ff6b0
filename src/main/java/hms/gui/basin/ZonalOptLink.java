/*
 * One row of the zonal optimization table: an optimization trial name, a fixed link name, and
 * whether time windows are linked. The trial and the flag can change, and each change fires a
 * property change event to registered listeners. Instances are built through ZonalOptLinkBuilder.
 * The trial name also serves as the element name and as the source of its identifier.
 */
package hms.gui.basin;

import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;
import hms.gui.element.ElementView;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public class ZonalOptLink implements ElementView {

    private static final Logger log = Logger.getLogger(ZonalOptLink.class.getName());

    private String optimizationTrial;
    private final String linkName;
    private boolean timeWindowsLinked;

    private final PropertyChangeSupport propertyChanges = new PropertyChangeSupport(this);

    ZonalOptLink(ZonalOptLinkBuilder builder) {
        this.optimizationTrial = builder.optimizationTrial;
        this.linkName = builder.linkName;
        this.timeWindowsLinked = builder.timeWindowsLinked;
    }

    String getOptimizationTrial() {
        return optimizationTrial;
    }

    void setOptimizationTrial(String optimizationTrial) {
        String old = this.optimizationTrial;
        this.optimizationTrial = optimizationTrial;
        // Listeners must match the property name "optimizationTrial"; PropertyChangeSupport sends
        // nothing when the old and new values are equal and non-null.
        propertyChanges.firePropertyChange("optimizationTrial", old, optimizationTrial);
    }

    String getLinkName() {
        return linkName;
    }

    boolean isTimeWindowsLinked() {
        return timeWindowsLinked;
    }

    void setTimeWindowsLinked(boolean timeWindowsLinked) {
        boolean old = this.timeWindowsLinked;
        this.timeWindowsLinked = timeWindowsLinked;
        // The event is named "isTimeWindowsLinked", not after the field, so listeners must filter
        // on that exact string; setting the same flag again fires nothing.
        propertyChanges.firePropertyChange("isTimeWindowsLinked", old, timeWindowsLinked);
    }

    @Override
    public String getName() {
        return this.optimizationTrial;
    }

    @Override
    public ElementIdentifier getModel() {
        // The identifier is derived from the current trial name with ReachKeys.fromName, so it
        // follows setOptimizationTrial.
        return ReachKeys.fromName(this.optimizationTrial);
    }

    @Override
    public void removePropertyListener(PropertyChangeListener listener) {
        this.propertyChanges.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyListener(PropertyChangeListener listener) {
        this.propertyChanges.addPropertyChangeListener(listener);
    }

    @Override
    public void compute() {
        // Only logs a warning. Values are stored through ZonalOptEditor.apply().
        log.warning(() -> "This method should not be used to save zonal optimization link values.");
    }
}
