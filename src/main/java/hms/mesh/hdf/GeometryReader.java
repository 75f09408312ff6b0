package hms.mesh.hdf;

import hdf.object.FileFormat;

import hec.heclib.util.HecDouble;

import hms.model.basin.Subbasin;
import hms.model.basin.boundary.BoundaryCondition;
import hms.mesh.BoundaryLine;
import hms.mesh.GeometryData;
import hms.mesh.MeshModel;
import hms.mesh.MeshParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.locationtech.jts.geom.LineString;

/**
 * Abstract class that reads Dataset objects from HDF file.
 */
public abstract class GeometryReader {

    static final Logger logger = Logger.getLogger(GeometryReader.class.getName());

    private String path;

    private String title;

    private String version;

    private String geometryId;

    private Subbasin settings;

    private String label;

    private boolean logEnabled;

    private int unitSystem;

    private boolean flagged;

    /**
     * Creates a new instance of this class.
     * @param builder the builder holding the reader settings
     */
    public GeometryReader(GeometryReaderBuilder builder) {
        // Builder fields are copied once, so later changes to the builder never reach this reader.
        // This includes the unitSystem computed in build.
        this.path = builder.path;
        this.title = builder.title;
        this.version = builder.version;
        this.geometryId = builder.geometryId;
        this.settings = builder.settings;
        this.label = builder.label;
        this.logEnabled = builder.logEnabled;
        this.unitSystem = builder.unitSystem;
        this.flagged = builder.flagged;
    }

    public static GeometryReaderBuilder builder() {
        return new GeometryReaderBuilder();
    }

    public abstract Map<String, String> getAttributes();

    public abstract Map<String, MeshParameters> getParameters();

    public abstract Map<String, BoundaryLine> getFiles();

    /**
     * Reads the mesh parameters.
     *
     * @param  model  The mesh model.
     */
    public abstract void readParameters(MeshModel model);

    /**
     * Reads the mesh geometries and populate the mesh model.
     * @param   model  The mesh model.
     */
    public abstract void readGeometries(MeshModel model);

    /**
     * Reads data from the HDF file.
     * @param fileHandle  Input file
     * @param index       Index of the mesh data
     * @param  size       Size of the mesh data
     * @return The data for the specified mesh node
     */
    public abstract GeometryData readData(FileFormat fileHandle, int index, int size) throws Exception;

    /**
     * Build the line string for the specified mesh data.
     * @param data  The geometry data.
     * @param name  The name of the data.
     * @param features   The mesh features by name.
     * @return The geometry for the specified mesh node
     */
    public abstract LineString buildLine(GeometryData data, String name, Map<String, BoundaryLine> features);

    /**
     * @return the mesh parameters of each 2D flow area, by area name; see {@link #getParameters()}
     */
    public Map<String, MeshParameters> getMeshParameters() {
        return getParameters();
    }

    /**
     * @return the mesh parameters of each 2D flow area, by area name; see {@link #getParameters()}
     */
    public Map<String, MeshParameters> read() {
        return getParameters();
    }

    /**
     * @return the boundary condition lines of the file, by name; see {@link #getFiles()}
     */
    public Map<String, BoundaryLine> getBoundaryLines() {
        return getFiles();
    }

    /**
     * Reads the parameters, geometry and bathymetry of the 2D flow area into the model; see
     * {@link #readParameters(MeshModel)}.
     */
    public void readGeometry(MeshModel model) {
        readParameters(model);
    }

    /**
     * Reads the boundary conditions of the 2D flow area into the model; see
     * {@link #readGeometries(MeshModel)}.
     */
    public void readBoundaryLines(MeshModel model) {
        readGeometries(model);
    }

    protected String getPath() {
        return this.path;
    }

    protected String getTitle() {
        return this.title;
    }

    protected String getGeometryId() {
        return this.geometryId;
    }

    protected Subbasin getSettings() {
        return this.settings;
    }

    protected boolean isLogEnabled() {
        return this.logEnabled;
    }

    protected HecDouble toHecDouble(float value) {
        // create a HecDouble
        HecDouble hval = new HecDouble();
        // NaN returns the HecDouble exactly as the no-argument constructor left it, with nothing
        // set.
        if ( !Float.isNaN(value) )
        {
            int precision = 1;
            hval.set(value, precision);

            // Adds one significant figure at a time until the printed form parses back to exactly
            // the same float. It stops at 9 figures even if the value never matches.
            while (Float.parseFloat(hval.toString()) != value && precision < 9)
            {
                // increase significant figures and try again.
                hval.set(value, ++precision);
            }
        }
        return hval;
    }

    public List<BoundaryCondition> loadBoundaryGroups() {
        // The result stays empty unless geometryId is one of the parameter keys.
        List<BoundaryCondition> boundaryGroups = new ArrayList<>();
        // Read in parameters, geometry and boundary conditions
        if (getParameters().containsKey(geometryId)) {
            // A fresh model is built on every call and nothing is cached. Parameters are read
            // before geometries.
            MeshModel model =  new MeshModel(geometryId);

            readParameters(model);
            readGeometries(model);
            boundaryGroups.addAll(model.getBoundaryGroups());
        }

        // The returned list is unmodifiable.
        return List.copyOf(boundaryGroups);
    }

    public static boolean isHdfFile(String inputFile) {
        // The whole name must match, and the match is case-sensitive: "mesh.h5" passes, "mesh.H5"
        // and "mesh.h5.bak" do not. A null name throws NullPointerException.
        return inputFile.matches(".*\\.(hdf|hdf5|h5)$");
    }

}
