package hms.mesh;

import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshGeometry;

import hms.model.basin.BasinElement;
import hms.model.basin.Link;
import hms.model.basin.Subbasin;
import hms.model.basin.boundary.BoundaryCondition;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a mesh model that contains parameters, geometry, bathymetry, and boundary conditions.
 */
public class MeshModel {
    
    /**
     * BasinElement objects of the model
     */
    private List<BasinElement> elements;
     
    /**
     * Collection of MeshParameters sets stored in the mesh model
     */
    private Map<String, MeshParameters> parameterSets;

    /**
     * Collection of MeshGeometry sets stored in the mesh model
     */
    private Map<String, MeshGeometry> geometries;

    /**
     * Collection of MeshBathymetry sets stored in the mesh model
     */
    private Map<String, MeshBathymetry> bathymetries;

    /**
     * Collection of MeshBoundary sets stored in the mesh model
     */
    private Map<String, MeshBoundary> boundaries;
    
    /**
     * Collection of BoundaryCondition stored in the mesh model
     */
    private List<BoundaryCondition> boundaryGroups;

    /**
     * Name of this mesh model
     */
    private String name = "";

    /**
     * Label for the model
     */
    private String label;
    
    /**
     * Subbasin settings for the model
     */
    private Subbasin settings;

    /**
     * Time when the model was created
     */
    private ZonedDateTime timestamp;

    /**
     * Indicator if this model is active
     */
    private boolean active;

    /**
     * Description of this mesh model
     */
    private String description = "";

    /**
     * source of this mesh model
     */
    private String source = "";

    /**
     * version
     */
    private String version;

    /**
     * Units System
     */
    private String units = "";

    /**
     * The HDF5 file the mesh is written to, once written
     */
    private String fileName;

    /**
     * Name of the subbasin the mesh discretizes
     */
    private String subbasinName;

    /**
     * Coordinate reference system of the mesh, as WKT
     */
    private String projection;


    /**
     * Constructs a new, empty mesh model.
     * @param name mesh model name
     */
    public MeshModel(String name) {        
        // The name is stored exactly as given, null included.
        this.name = name;
        this.label = "";
        // Set once from the system clock and default zone. Nothing shown changes it later.
        this.timestamp = ZonedDateTime.now();
        this.active = true;
        // These getters run before any setter, so they read the field initial values. Description,
        // source and units stay empty, and settings and version stay null.
        this.description = getDescription();
        this.source = getSource();
        this.settings = getSettings();
        this.version = getVersion();
        this.units = getUnits();
        // Every collection starts empty and belongs to this model alone.
        this.elements = new ArrayList<>();
        this.parameterSets = new HashMap<>();
        this.geometries = new HashMap<>();
        this.bathymetries = new HashMap<>();
        this.boundaries = new HashMap<>();
        this.boundaryGroups = new ArrayList<>();
    }
    
    
    /**
     * Gets the the MeshParameters sets stored in this mesh model object.
     * @return Map of the MeshParameters sets
     */
    public Map<String, MeshParameters> getParameterSets() {
        // Returns the live map, so puts and removes made through it change this model.
        return parameterSets;
    } 
  
     /**
      * Gets the MeshParameters set stored in this mesh model object. If a collection of such objects, provides a set with specific name.
      * @param name  The name that is used to identify a MeshParameters set in the Mesh Model
      * @return The MeshParameters or null if the specified name has not found.
      */
    public MeshParameters getParameterSet(String name)  { return parameterSets.get(name); }

    
     /**
      * Stores the MeshParameters set in this mesh model object.
      * @param name  The name that is associated with the MeshParameters set
      * @param ps    The MeshParameters set to store
      */
    public void putParameterSet(String name, MeshParameters ps) { parameterSets.put(name, ps); }


    /**
     * Gets the MeshGeometry set stored in this mesh model object. If a collection of such objects, provides a set with specific name.
     * @param  name The name that is used to identify a MeshGeometry set in the Mesh Model
     * @return  The MeshGeometry or null if the specified name has not found
     */

     public MeshGeometry getGeometry(String name) { return geometries.get(name); }

    /**
     * Gets the the MeshGeometries stored in this mesh model object.
     * @return Map of the MeshGeometry sets
     */
    public Map<String, MeshGeometry> getGeometries() { return geometries; }

    /**
     * Gets the the MeshBathymetries stored in this mesh model object.
     * @return Map of the MeshBathymetry sets
     */
    public Map<String, MeshBathymetry>getBathymetries() {return bathymetries; }

    /**
     * Gets the the MeshBoundaries stored in this mesh model object.
     * @return Map of the MeshBoundary sets
     */
    public Map<String, MeshBoundary>getBoundaries() {return boundaries; }

    /**
     * Stores the MeshGeometry set in this mesh model object.
     * @param name   The name that is associated with the MeshGeometry set
     * @param geometry   The MeshGeometry set to store
     */
    public void putGeometry(String name, MeshGeometry geometry) { geometries.put(name, geometry); }


    /**
     * Gets the MeshBathymetry set stored in this mesh model object. If a collection of such objects, provides a set with specific name.
     * @param  name The name that is used to identify a MeshBathymetry set in the Mesh Model
     * @return  The MeshBathymetry or null if the specified name has not found
     */
    public MeshBathymetry getBathymetry(String name) { return bathymetries.get(name); }

    /**
     * Stores the MeshBathymetry set in this mesh model object.
     * @param name   The name that is associated with the MeshBathymetry set
     * @param bathymetry   The MeshBathymetry set to store
     */
    public void putBathymetry(String name, MeshBathymetry bathymetry) { bathymetries.put(name, bathymetry); }


    /**
     * Stores the MeshBoundary set in this mesh model object.
     * @param name  The name that is associated with the MeshBoundary set
     * @param boundary  The MeshBoundary set to store
     * @param bc The BoundaryCondition associated with the boundary
     */
    public void putBoundary(String name, MeshBoundary boundary, BoundaryCondition bc) {
        // A name that is already present replaces the stored boundary, yet bc is still appended.
        // After the same name is put twice, boundaries holds 1 entry and boundaryGroups holds 2. A
        // null bc is accepted here, but getBoundaryGroups then throws, because List.copyOf rejects
        // null elements.
        boundaries.put(name, boundary);
        boundaryGroups.add(bc);
    }

    public Collection<MeshBoundary> getBoundaryCollection() {
        // A read-only view, not a snapshot: later putBoundary calls show through it.
        return Collections.unmodifiableCollection(boundaries.values());
    }
    /**
     * Gets the number of faces assigned to a specified geometry.
     * @param  name The geometry name
     * @return The number of faces of the geometry
     */
    public int getFaceCount(String name) {

        // Throws NullPointerException when no geometry is stored under the name.
        return getGeometry(name).getNumberFaces();
    }

    /**
     * Gets the number of cell areas assigned to a specified geometry.
     * @param name The geometry name
     * @return The number of cell areas of the geometry
     */
    public int getCellAreaCount(String name) {
        // Throws NullPointerException when the name is unknown or the geometry has no cell areas
        // array.
        return getGeometry(name).getCellAreas().length;
    }

    /**
     * Gets the list of BoundaryConditions stored in this mesh model object.
     * @return List of BoundaryCondition
     */
    public List<BoundaryCondition> getBoundaryGroups() {
        // Returns an unmodifiable snapshot. Later adds or clears do not affect a list that was
        // already returned.
        return List.copyOf(boundaryGroups);
    }

    /**
     * Clears the List of BoundaryConditions stored in this mesh model object.
     */
    public void clearBoundaryGroups() {
        // Only the conditions are cleared. The boundaries map keeps its entries.
        boundaryGroups.clear();
    }

    /**
     * Gets the List of Links from the BoundaryGroups stored in this mesh model object.
     * @return List from all boundaryGroups (BoundaryConditions)
     */
    public List<Link> getBoundaryConditions() {
        // Builds a new mutable list on every call. Links follow the order in which the groups were
        // added, and duplicate links are kept.
        List boundaryConditions = new ArrayList<>();
        for (BoundaryCondition bc: boundaryGroups) {
            boundaryConditions.addAll(bc.getLinks());
        }

        return boundaryConditions;
    }

    /**
     * Gets a name of mesh model
     * @return the mesh model name
     */
    public String getName() { return this.name; }
    
    /**
     * Gets a description string
     * @return description string
     */
    public String getDescription() {
        return this.description;
    }
    
    /**
     * Gets a source string
     * @return source string
     */
    public String getSource() {
        return this.source;
    }
    
    /**
     * Sets a source string
     * @param s source string
     */
    public void setSource(String s) {
        this.source = s;
    }
    
    /**
     * Set a Subbasin setting
     * @param sbs Subbasin setting class
     */
    public void setSettings(Subbasin sbs) {
        this.settings = sbs;
    }
    
    /**
     * Get a Subbasin setting
     * @return Subbasin setting class
     */
    public Subbasin getSettings() {
        return this.settings;
    }
    
    /**
     * Set the subbasin the mesh discretizes, as {@link #setSettings(Subbasin)} does
     * @param subbasin the subbasin
     */
    public void setSubbasin(Subbasin subbasin) {
        setSettings(subbasin);
    }

    /**
     * Set the name of the subbasin the mesh discretizes
     * @param subbasinName the subbasin name
     */
    public void setSubbasinName(String subbasinName) {
        this.subbasinName = subbasinName;
    }

    /**
     * Set the HDF5 file the mesh is written to
     * @param fileName the file
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Get the HDF5 file that holds the mesh data, which a discretization reads the mesh from
     * @return the file, or null before the mesh is written
     */
    public String getMeshData() {
        return this.fileName;
    }

    /**
     * Get the boundary conditions that connect the mesh cells to other elements, which a
     * discretization keeps
     * @return List of BoundaryCondition
     */
    public List<BoundaryCondition> getCells() {
        return getBoundaryGroups();
    }

    /**
     * Set the coordinate reference system of the mesh
     * @param projection the system as WKT
     */
    public void setProjection(String projection) {
        this.projection = projection;
    }

    /**
     * Get a Unit System
     * @return unit system string
     */
    public String getUnits() { 
        return this.units; 
    }
    
    /**
     * Set a Unit system
     * @param units unit system string
     */
    public void setUnits(String units) {
        // A null argument throws NullPointerException from equals. An equal value returns without
        // assigning anything.
        if (units.equals(this.units)) {
            return;
        }
        else {
            this.units = units;
        }
        
    }
    
    /**
     * Get a version info
     * @return version string
     */
    public String getVersion() { 
        return this.version; 
    }

    /**
     * Set a version info
     * @param version string
     */
    public void setVersion(String version) {
        this.version = version;        
    }
    
    /**
     * Set name of the Mesh model
     * @param name name of the model (string)
     */
    public void setName(String name) {
        // No check is made, so null or empty names are stored as given.
        this.name = name;
    }
}
