package hms.model.data;

/**
 * SKELETON
 */
public class HmsTimeSeries extends hec.heclib.dss.HecTimeSeries {
}
