package hms.gui.basin;

import hms.gui.element.ElementView;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * Contains the data for a row in the ZoneControlPointTableModel.
 */
public class ZoneControlPointRow implements ElementView {

    private static final Logger logger = Logger
            .getLogger(ZoneControlPointRow.class.getName());
    /**
     * Rows are immutable; the table model replaces a row rather than changing its names.
     */
    private final String zoneName;
    private final String pointName;
    private final PropertyChangeSupport changeSupport;

    /**
     * Class constructor specifying zone and point names.
     *
     * @param zoneName name of the zone
     * @param pointName name of the control point
     */
    public ZoneControlPointRow(String zoneName, String pointName) {
        this.zoneName = zoneName;
        this.pointName = pointName;
        // Listeners registered here are held by this row. The table model removes itself before
        // discarding a row.
        this.changeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public String getName() {
        // The zone name serves as the element name.
        return zoneName;
    }

    /**
     * Returns the name of the zone.
     *
     * @return the zone name
     */
    public String getZoneName() {
        return zoneName;
    }

    /**
     * Returns the name of the control point.
     *
     * @return the point name
     */
    public String getPointName() {
        return pointName;
    }

    /**
     * Returns the ElementIdentifier model associated with the zone's BasinElement
     *
     * @return basin model for zone
     */
    @Override
    public ElementIdentifier getModel() {
        // Create a basin model for the Zone
        return ReachKeys.create(zoneName);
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
    public void compute() {
        // Only logs. Rows hold no values to compute, and names change through the table model.
        logger.warning(() -> "This method should not be used to save values in the "
                + "zone - control point framework.");
    }

}
