package hms.model.basin.hydraulics;

/**
 * Watches the gates of a spillway; the callback does nothing here.
 */
public class MultiLinkModel extends StructureObserver {

    /**
     * @param spillway the spillway to watch
     */
    public MultiLinkModel(MultiLink spillway) {
        super(spillway);
    }

    /** Called when a gate of the spillway was added, replaced or removed. */
    public void onSpillwayGateChanged(Gate gate) {
    }
}
