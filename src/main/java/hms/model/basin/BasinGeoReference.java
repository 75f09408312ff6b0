package hms.model.basin;

/**
 * The coordinate reference of a basin model's geometry, as well-known text.
 */
public class BasinGeoReference {

    private String crs = "";

    /** @return the coordinate reference, empty when none is set */
    public String getCrs() { return crs; }
    /** @return the coordinate reference, empty when none is set */
    public String getProjection() { return crs; }
    /** @return true when a coordinate reference is set */
    public boolean isDefined() { return !crs.isEmpty(); }
    /** @param crs the coordinate reference */
    public void setCrs(String crs) { this.crs = crs == null ? "" : crs; }
}
