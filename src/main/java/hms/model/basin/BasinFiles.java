package hms.model.basin;

import java.nio.file.Paths;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;

/**
 * The terrain files of a basin model, kept in one folder of the project: the elevation, flow
 * direction, stream and breakpoint rasters, and the element layers.
 */
public class BasinFiles {

    private final String directory;
    private String activeLayer = "";

    /**
     * @param directory the folder of the files
     */
    public BasinFiles(String directory) {
        this.directory = directory;
    }

    private String file(String name) {
        return Paths.get(directory, name).toString();
    }

    /** @return the folder of the files */
    public String getPath() { return directory; }
    /** @return the name of the terrain the files hold: the basin model's, which names their folder */
    public String getBasinName() { return Paths.get(directory).getFileName().toString(); }
    /** @return the folder of the files */
    public String getDirectory() { return directory; }
    /** @return the elevation raster, the grid the terrain tools sample */
    public String getGridPath() { return getElevationPath(); }
    /** @return the elevation raster, the grid the terrain tools sample */
    public String getGridFile() { return getElevationPath(); }
    /** @return the elevation raster, the grid the terrain tools sample */
    public String getGridDataPath() { return getElevationPath(); }
    /** @return the binary stream raster */
    public String getStreamRasterPath() { return getStreamBinaryPath(); }
    /** @return the elevation raster */
    public String getElevationPath() { return file("elevation.tif"); }
    /** @return the flow direction raster */
    public String getFlowDirectionPath() { return file("flow_direction.tif"); }
    /** @return the flow accumulation raster */
    public String getFlowAccumulationPath() { return file("flow_accumulation.tif"); }
    /** @return the binary stream raster */
    public String getStreamBinaryPath() { return file("streams.tif"); }
    /** @return the breakpoints layer */
    public String getBreakpointsPath() { return file("breakpoints.shp"); }
    /** @return true when the folder exists */
    public boolean isReady() { return Paths.get(directory).toFile().isDirectory(); }
    /** @param layer the layer opened next */
    public void setActiveLayer(String layer) { activeLayer = layer; }
    /** @return the layer opened next */
    public String getActiveLayer() { return activeLayer; }

    /**
     * Opens the active layer's shapefile.
     *
     * @param update true to open it for writing
     * @return the open data source, or null when it cannot be opened; the caller deletes it
     */
    public DataSource openDataSource(boolean update) {
        return ogr.Open(file(activeLayer + ".shp"), update ? 1 : 0);
    }
}
