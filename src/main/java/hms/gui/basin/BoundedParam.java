/*
 * Holds one row of the zonal optimization parameter table. Zone, control point and parameter name
 * are fixed at construction, while the include flag and the minimum and maximum bounds, kept as
 * strings, can change. All six values come from a ZonalParameterBuilder. The three changeable
 * values fire property change events to listeners registered through addPropertyListener, so views
 * can follow edits. The zone name also serves as the element name and as the key that getModel
 * looks up.
 */
package hms.gui.basin;

import hms.gui.element.ElementView;
import hms.model.basin.identifier.ReachKey;
import hms.model.basin.identifier.ReachKeys;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * View of a basin parameter entry that represents a row of the Zonal Optimization
 * Wizard's parameter table.
 */
public class BoundedParam implements ElementView {
    private static final Logger logger = Logger.getLogger(BoundedParam.class.getName());

    private boolean included;
    private final String zoneId;
    private final String controlPointId;
    private final String parameterId;
    private String minimum;
    private String maximum;

    /**
     * Events carry this object as their source; PropertyChangeSupport skips firing when old and
     * new values are equal and non-null, so setting the same bound twice notifies once.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    BoundedParam(final ZonalParameterBuilder builder) {
        this.included = builder.included;
        this.zoneId = builder.zoneId;
        this.controlPointId = builder.controlPointId;
        this.parameterId = builder.parameterId;
        this.minimum = builder.minimum;
        this.maximum = builder.maximum;
    }

    public boolean isIncluded() {
        return this.included;
    }

    void setIncluded(boolean included) {
        boolean oldIncluded = this.included;
        this.included = included;
        // Listeners must watch the property name isIncluded, not included.
        this.changeSupport.firePropertyChange("isIncluded", oldIncluded, included);
    }

    String getZoneId() {
        return zoneId;
    }

    String getControlPointId() {
        return controlPointId;
    }

    String getParameterId() {
        return parameterId;
    }

    String getMinimum() {
        return minimum;
    }

    void setMinimum(String minimum) {
        String oldMinimum = this.minimum;
        this.minimum = minimum;
        changeSupport.firePropertyChange("minimum", oldMinimum, minimum);
    }

    String getMaximum() {
        return maximum;
    }

    void setMaximum(String maximum) {
        String oldMaximum = this.maximum;
        this.maximum = maximum;
        changeSupport.firePropertyChange("maximum", oldMaximum, maximum);
    }

    @Override
    public String getName() {
        return this.zoneId;
    }

    @Override
    public ReachKey getModel() {
        return ReachKeys.forName(this.zoneId);
    }

    @Override
    public void removePropertyListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(pcl);
    }

    @Override
    public void addPropertyListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

    @Override
    public void save() {
        // Only logs a warning; edited bounds stay in this object and are not written anywhere by
        // this method.
        logger.warning(() -> "This method should not be used to save zonal parameter values.");
    }
}
