package hms.model.basin;

/**
 * The settings for finding the outlets of elements on the terrain: the rasters of flow direction
 * and streams, and how far from an element an outlet may lie.
 */
public class OutletSettings {

    private final String flowDirectionPath;
    private final String streamRasterPath;
    private final double bufferDistance;
    private final boolean enabled;

    /**
     * @param flowDirectionPath the flow direction raster
     * @param streamRasterPath the stream raster
     * @param bufferDistance the distance around an element searched
     * @param enabled whether outlets are searched
     */
    public OutletSettings(String flowDirectionPath, String streamRasterPath, double bufferDistance, boolean enabled) {
        this.flowDirectionPath = flowDirectionPath;
        this.streamRasterPath = streamRasterPath;
        this.bufferDistance = bufferDistance;
        this.enabled = enabled;
    }

    /** @return the flow direction raster */
    public String getFlowDirectionPath() { return flowDirectionPath; }
    /** @return the stream raster */
    public String getStreamRasterPath() { return streamRasterPath; }
    /** @return the distance around an element searched */
    public double getBufferDistance() { return bufferDistance; }
    /** @return true when outlets are searched */
    public boolean isEnabled() { return enabled; }
}
