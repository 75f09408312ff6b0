package hms.model.met.depthArea;

/** SKELETON-MET1 */
public class StormGridLink extends hms.model.data.grid.DataListenerBase {
}
