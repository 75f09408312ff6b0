package hms.model.basin;

/**
 * The coordinate reference of a basin model's geometry, as well-known text, and the settings the
 * outlets of its elements are found on the terrain with: the flow direction and stream rasters of
 * the model's terrain files.
 */
public class BasinGeoReference extends OutletSettings {

    private final BasinModel model;
    private String crs = "";

    /**
     * @param model the basin model whose terrain files hold the rasters
     */
    public BasinGeoReference(BasinModel model) {
        super(null, null, 0.0, true);
        this.model = model;
    }

    /** @return the coordinate reference, empty when none is set */
    public String getCrs() { return crs; }
    /** @return the coordinate reference, empty when none is set */
    public String getProjection() { return crs; }
    /** @return true when a coordinate reference is set */
    public boolean isDefined() { return !crs.isEmpty(); }
    /** @param crs the coordinate reference */
    public void setCrs(String crs) { this.crs = crs == null ? "" : crs; }

    /** @return the flow direction raster of the model's terrain files */
    @Override
    public String getFlowDirectionPath() { return model.getFiles().getFlowDirectionPath(); }

    /** @return the stream raster of the model's terrain files */
    @Override
    public String getStreamRasterPath() { return model.getFiles().getStreamRasterPath(); }
}
