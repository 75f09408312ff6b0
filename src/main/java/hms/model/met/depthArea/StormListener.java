package hms.model.met.depthArea;

/** SKELETON-MET1 */
public class StormListener extends hms.model.met.MetGroupMember {
}
