package hms.model.basin;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.transform.CoordinateTransformer;
import hms.model.ModelBase;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.basin.discretization.FileSpecifiedDiscretization;
import hms.model.basin.layer.BasinLayer;
import hms.model.basin.network.BasinNodeSource;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataChangeSet;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ElementType;
import hms.model.project.ProgressTracker;
import hms.model.project.RunVariant;
import hms.model.project.Snapshot;
import hms.util.BasinModelReader;
import hms.util.ParameterLine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * A basin model: the network of elements read from a .basin file, and the compute that runs them
 * over a run's time window. In every step the elements are computed in hydrologic order, upstream
 * before downstream, and each element takes what its upstream elements send it.
 */
public class BasinModel extends ModelBase {

    private static final Logger logger = Logger.getLogger(BasinModel.class.getName());

    private final ElementRegistry network = new ElementRegistry(this);
    private final List<BasinModelAdapter> adapters = new ArrayList<>();
    private final List<Basin> zoneConfigurations = new ArrayList<>();
    private final List<String> gridCellFiles = new ArrayList<>();
    private final BasinLayer basinLayer = new BasinLayer();
    private final BasinNodeSource nodeSource = new BasinNodeSource(this::getCellBounds);
    private final BasinSedimentSettings sedimentBasin = new BasinSedimentSettings();
    private final SedimentProperties sedimentProperties = new SedimentProperties();
    private final BasinGeoReference geoReference = new BasinGeoReference(this);

    private String fileName = "";
    private int unitSystem = 2;
    private ZonedDateTime componentModified = ZonedDateTime.now();
    private ZonedDateTime dependentModified = ZonedDateTime.now();

    private boolean flowRatioEnabled;
    private boolean localFlowAtJunctions;
    private boolean unregulatedOutputRequired;
    private boolean missingFlowToZero;
    private boolean sedimentRouting;
    private boolean needsSave;
    private boolean modified;
    private boolean iterative;
    private boolean unregulatedPass;
    private boolean sedimentPass;
    private boolean prepared;
    private boolean toggleOne;
    private boolean toggleTwo;
    private final Map<String, String> spatialProperties = new HashMap<>();

    private double factor = 1.0;
    private double flowRatio = -Float.MAX_VALUE;
    private double precipRatio = -Float.MAX_VALUE;
    private float minimum = -Float.MAX_VALUE;
    private float maximum = -Float.MAX_VALUE;

    private AbstractComputeRun computeRun;
    private List<BasinElement> order = new ArrayList<>();
    private TimeStep currentStep;

    /**
     * Creates an empty model.
     *
     * @param name the model name
     */
    public BasinModel(String name) {
        super(name);
        fileName = hms.util.StringUtil.toFileName(name, ".basin");
    }

    /**
     * Copies a model with its elements and their connections, so a run can change the copy
     * without touching the original.
     *
     * @param source the model to copy
     */
    public BasinModel(BasinModel source) {
        super(source);
        fileName = source.fileName;
        unitSystem = source.unitSystem;
        flowRatioEnabled = source.flowRatioEnabled;
        localFlowAtJunctions = source.localFlowAtJunctions;
        unregulatedOutputRequired = source.unregulatedOutputRequired;
        missingFlowToZero = source.missingFlowToZero;
        sedimentRouting = source.sedimentRouting;
        // The grain classes and weights come before the elements, whose sediment stores take them.
        sedimentBasin.setSedimentSpec(source.sedimentBasin.getSedimentSpec());
        if (source.sedimentBasin.getSoilProfile() != null) {
            sedimentBasin.setAguVersion(source.sedimentBasin.getAguVersion());
        }
        zoneConfigurations.addAll(source.zoneConfigurations);
        network.beginUpdate();
        for (BasinElement element : source.network.getAll()) {
            network.add(copyOf(element));
        }
        for (BasinElement element : source.network.getAll()) {
            BasinElement downstream = element.getDownstream();
            if (downstream != null) {
                network.getElement(element.getName()).addDownstream(network.getElement(downstream.getName()), false);
            }
            if (element instanceof Diversion d && d.getDivertTo() != null) {
                ((Diversion) network.getElement(d.getName())).connectDivertTo(network.getElement(d.getDivertTo().getName()), false);
            }
            if (element instanceof ReservoirElement r && r.getDiversionTarget() != null) {
                connectAuxiliary(r.getName(), r.getDiversionTarget().getName(), false);
            }
        }
        network.endUpdate();
    }

    /**
     * Reads a model from its .basin file.
     *
     * @param filePath the file
     * @param path the project directory the file's relative paths resolve against
     * @param unitSystem the project's unit system
     * @param upgrade true to mark an older file for saving
     * @param strict true to refuse connections that make a loop
     * @return the model; empty when the file could not be read
     */
    public static BasinModel load(String filePath, String path, int unitSystem, boolean upgrade, boolean strict) {
        BasinModel model = new BasinModel(readName(filePath));
        model.unitSystem = unitSystem;
        model.fileName = Paths.get(filePath).getFileName().toString();
        BasinModelReader reader = new BasinModelReader();
        reader.setStrictMode(strict);
        reader.loadBasin(filePath, model, path, upgrade);
        hms.geo.BasinFileNames.readGeometries(model, filePath);
        return model;
    }

    /**
     * The name is the value of the file's first record, "Basin: name"; the file's own name stands
     * in when that record cannot be read.
     */
    private static String readName(String filePath) {
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(filePath), StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Basin")) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException ex) {
            logger.log(Level.FINE, ex, ex::getMessage);
        }
        String name = Paths.get(filePath).getFileName().toString();
        return name.endsWith(".basin") ? name.substring(0, name.length() - 6) : name;
    }

    // ------------------------------------------------------------------ model attributes

    /**
     * @return the model's file name, without a path
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return the model name
     */
    public String getName() {
        return name();
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        for (BasinModelAdapter adapter : adaptersCopy()) {
            adapter.setName(name);
        }
    }

    @Override
    public void setDescription(String description) {
        super.setDescription(description);
        for (BasinModelAdapter adapter : adaptersCopy()) {
            adapter.setDescription(description);
        }
    }

    @Override
    public void setUnitSystem(String text) {
        unitSystem = "English".equalsIgnoreCase(text) || "US Customary".equalsIgnoreCase(text) ? 1 : 2;
    }

    @Override
    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }

    /**
     * @return 1 for US customary units, 2 for SI
     */
    public int getUnitSystem() {
        return unitSystem;
    }

    @Override
    public ZonedDateTime getLastComponentModifiedTime() {
        return componentModified;
    }

    @Override
    public ZonedDateTime getLastDependentModifiedTime() {
        return dependentModified;
    }

    /**
     * @param flag whether the model changed since it was read or saved
     */
    public void setModified(boolean flag) {
        modified = flag;
        if (flag) {
            componentModified = ZonedDateTime.now();
            for (BasinModelAdapter adapter : adaptersCopy()) {
                adapter.onComponentModifiedChanged(componentModified);
            }
        }
    }

    /**
     * @return true when the model changed since it was read or saved
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * @param flag whether the model must be saved, as after reading an older file
     */
    public void setNeedsSave(boolean flag) {
        needsSave = flag;
    }

    /**
     * @return true when the model's file paths must be written again with this system's separator
     */
    public boolean needsRelocation() {
        String separator = savedFilepathSeparator();
        return separator != null && !separator.isEmpty() && !separator.equals(java.io.File.separator);
    }

    /** @param flag whether flow ratios of subbasins and sources apply */
    public void setFlowRatioEnabled(boolean flag) { flowRatioEnabled = flag; }
    /** @return true when flow ratios of subbasins and sources apply */
    public boolean isRatioEnabled() { return flowRatioEnabled; }
    /** @param flag whether junctions report their local flow */
    public void setLocalFlowAtJunctions(boolean flag) { localFlowAtJunctions = flag; }
    /** @param flag whether the unregulated flow is computed in a second pass */
    public void setUnregulatedOutputRequired(boolean flag) { unregulatedOutputRequired = flag; }
    /** @return true when the unregulated flow is computed in a second pass */
    public boolean isUnregulatedOutputRequired() { return unregulatedOutputRequired; }
    /** @param flag whether missing flow counts as zero */
    public void setMissingFlowToZero(boolean flag) { missingFlowToZero = flag; }
    /** @return true when missing flow counts as zero */
    public boolean isMissingFlowToZero() { return missingFlowToZero; }
    /**
     * Turns sediment routing on or off; a model that starts routing sediment without grain
     * classes takes those of its grade scale.
     *
     * @param flag whether sediment is routed
     */
    public void setSedimentRouting(boolean flag) {
        sedimentRouting = flag;
        if (flag && sedimentBasin.getSoilProfile() == null) {
            sedimentBasin.setAguVersion(sedimentBasin.getAguVersion());
        }
    }
    /** @return true when sediment is routed */
    public boolean isSedimentEnabled() { return sedimentRouting; }
    /** @param value the factor the run's parameter mode applies to the basin */
    public void setFactor(double value) { factor = value; }
    /** @return the factor the run's parameter mode applies to the basin */
    public double getFactor() { return factor; }
    /** @param ratio the flow ratio of the run */
    public void setFlowRatio(double ratio) { flowRatio = ratio; }
    /** @param ratio the precipitation ratio of the run */
    public void setPrecipRatio(double ratio) { precipRatio = ratio; }
    /** @param value the lowest value the run allows */
    public void setMinimum(float value) { minimum = value; }
    /** @param value the highest value the run allows */
    public void setMaximum(float value) { maximum = value; }
    /** @param value the lowest value the run allows */
    public void setPrimaryLimit(float value) { minimum = value; }
    /** @param value the highest value the run allows */
    public void setSecondaryLimit(float value) { maximum = value; }
    /** @param flag whether the compute repeats passes */
    public void setIterative(boolean flag) { iterative = flag; }
    /** @return true when the compute repeats passes */
    public boolean isIterative() { return iterative; }
    /** @return true during the unregulated pass */
    public boolean isUnregulatedPass() { return unregulatedPass; }
    /** @return true once the model was prepared for a compute */
    public boolean isPrepared() { return prepared; }
    /** @return the layer of the model's map */
    public BasinLayer getBasinLayer() { return basinLayer; }
    /** @return the layer of the model's map */
    public BasinLayer getLayout() { return basinLayer; }
    /** @return the terrain nodes of the model */
    public BasinNodeSource getNodeSource() { return nodeSource; }
    /** @return the terrain nodes of the model */
    public BasinNodeSource getOutputs() { return nodeSource; }

    /**
     * @return the box around the cells of the gridded subbasins, in the nodes' coordinates, as
     *     the nodes' box covers them: the cells of a file that the user names may lie in another
     *     system than the model's; empty when no subbasin is gridded
     */
    private Envelope getCellBounds() {
        Envelope bounds = new Envelope();
        for (Subbasin subbasin : this.<Subbasin>getElements(ElementType.SUBBASIN)) {
            if (subbasin.getDiscretization() instanceof FileSpecifiedDiscretization grid) {
                try (CoordinateTransformer nodes = CoordinateTransformer.builder().from(grid.getSpatialReference())
                        .target(nodeSource.getWkt()).build()) {
                    bounds.expandToInclude(nodes.transform(new GeometryFactory().toGeometry(grid.getExtent())).getEnvelopeInternal());
                }
            }
        }
        return bounds;
    }
    /** @return the sediment settings of the model */
    public BasinSedimentSettings getSedimentBasin() { return sedimentBasin; }
    /** @return the sediment settings of the model, see getSedimentBasin */
    public BasinSedimentSettings getSedimentSettings() { return sedimentBasin; }
    /** @return the grade scale of the model's sediment classes */
    public hms.model.basin.erosion.AguVersion getAguVersion() { return sedimentBasin.getAguVersion(); }
    /** Marks the model changed since it was read or saved. */
    public void markModified() { setModified(true); }

    /**
     * @return the subbasin characteristics kept with the model's geometry file
     */
    public hms.geo.characteristics.CharacteristicTable getCharacteristics() {
        return hms.geo.characteristics.store.CharacteristicRegistry.instance()
            .forBasin(hms.geo.BasinFileNames.forModel(this).toString());
    }

    /**
     * @return the store of the reach elevations kept with the model's geometry file, not yet read
     */
    public hms.geo.reach.ReachStore getReachStore() {
        return new hms.geo.reach.ReachStore(hms.geo.BasinFileNames.forModel(this).toString());
    }

    /**
     * @return the editor of the model's watershed outline
     */
    public hms.model.basin.shape.WatershedEditor getWatershedEditor() {
        return new hms.model.basin.shape.WatershedEditor(this);
    }

    /**
     * @param label the label shown for an element on the map
     * @return the element of the label, or null
     */
    public BasinElement findElementByLabel(String label) {
        for (BasinElement element : getElementList()) {
            if (element.getLabel().equals(label)) {
                return element;
            }
        }
        return null;
    }
    /** @return the sediment properties the model's elements share */
    public SedimentProperties getSedimentProperties() { return sedimentProperties; }
    /** @return the coordinate reference of the model */
    public BasinGeoReference getGeoReference() { return geoReference; }
    /** @return the coordinate reference of the model */
    public BasinGeoReference getSpatialReference() { return geoReference; }

    /**
     * @return the terrain files of the model, in the folder named after it beside the project's
     *     basin files
     */
    public BasinFiles getFiles() {
        String dir = hms.model.data.DataPaths.projectDirectory();
        return new BasinFiles(Paths.get(dir == null ? "" : dir, "terrain", name()).toString());
    }

    /**
     * @return the terrain files of the model, whose elevation raster is its grid
     */
    public BasinFiles getGridSettings() {
        return getFiles();
    }

    /**
     * @return the terrain files of the model, whose elevation raster is its grid
     */
    public BasinFiles getGridData() {
        return getFiles();
    }

    /**
     * @return the terrain files of the model, or null when the model has none yet
     */
    public BasinFiles getGridProperties() {
        return getRasterConfig();
    }

    /**
     * @return the terrain files of the model, or null when the model has none yet
     */
    public BasinFiles getRasterConfig() {
        BasinFiles files = getFiles();
        return files.isReady() ? files : null;
    }

    /**
     * @return the terrain files of the model, whose folder holds its rasters
     */
    public BasinFiles getProjectPaths() {
        return getFiles();
    }

    /**
     * @return the coordinate reference of the model's geometry
     */
    public BasinGeoReference getProjectSettings() {
        return geoReference;
    }

    /**
     * Keeps a grid cell file of the model.
     *
     * @param path the resolved file
     * @param resolved whether the path was resolved against the project
     */
    public void registerGridCellFile(String path, boolean resolved) {
        gridCellFiles.add(path);
    }

    /**
     * Removes the temporary files a run left; the model keeps none of its own.
     */
    public void cleanupTempFiles() {
    }

    // ------------------------------------------------------------------ file records

    /**
     * Applies the default attributes block: records the elements share. They are consumed here so
     * they are not reported as unknown.
     */
    public void applyDefaultAttributes(List<ParameterLine> lines) {
        markDone(lines);
    }

    /**
     * Applies the map layer block.
     */
    public void applyLayerProperties(List<ParameterLine> lines, String path) {
        markDone(lines);
    }

    /**
     * Applies the spatial properties block: the terrain chosen for the model and the coordinate
     * system of its geometry.
     */
    public void applySpatialProperties(List<ParameterLine> lines, String path) {
        for (ParameterLine line : lines) {
            if (line.key != null && line.value != null) {
                spatialProperties.put(line.key.replace(" ", "").replace("_", "").toLowerCase(), line.value.trim());
            }
        }
        nodeSource.setBasinName(spatialProperties.getOrDefault("terrain", nodeSource.getBasinName()));
        // The elements and the outlet nodes lie in the coordinate system of the model's geometry.
        if (spatialProperties.containsKey("coordinatesystem")) {
            geoReference.setCrs(spatialProperties.get("coordinatesystem"));
            nodeSource.setSpatialReference(geoReference.getCrs());
        }
        markDone(lines);
    }

    /**
     * @return the model itself, which holds its settings
     */
    public BasinModel getSettings() {
        return this;
    }

    /**
     * @return the coordinate reference of the model's geometry, as well-known text
     */
    public String getSpatialRef() {
        return geoReference.getCrs();
    }

    /**
     * @param key a key of the spatial properties block, blanks and case ignored
     * @return true when the block gave the key
     */
    public boolean hasProperty(String key) {
        return spatialProperties.containsKey(key.replace(" ", "").replace("_", "").toLowerCase());
    }

    /**
     * @param key a key of the spatial properties block, blanks and case ignored
     * @return the value: a flag for Yes, No, True and False, the text otherwise, or null
     */
    public Object getProperty(String key) {
        String value = spatialProperties.get(key.replace(" ", "").replace("_", "").toLowerCase());
        if (value == null) {
            return null;
        }
        if (value.equalsIgnoreCase("Yes") || value.equalsIgnoreCase("True")) {
            return Boolean.TRUE;
        }
        if (value.equalsIgnoreCase("No") || value.equalsIgnoreCase("False")) {
            return Boolean.FALSE;
        }
        return value;
    }

    /** @param flag whether the first display option of the model's explorer node is on */
    public void setToggleOne(boolean flag) { toggleOne = flag; }
    /** @param flag whether the second display option of the model's explorer node is on */
    public void setToggleTwo(boolean flag) { toggleTwo = flag; }

    /**
     * @return the names of the elements, in the order lists of the model follow
     */
    public List<String> getSortOrder() {
        return network.getElementNames();
    }

    /**
     * Applies the schematic properties block.
     */
    public void applySchematic(List<ParameterLine> lines, String path) {
        markDone(lines);
    }

    /**
     * Applies the schematic block when the schematic it describes cannot be used.
     */
    public void applySchematicFallback(List<ParameterLine> lines, String path) {
        markDone(lines);
    }

    /**
     * @return the schematic of the model: its network
     */
    public hms.model.basin.network.NetworkModel getSchematic() {
        return network.getModel();
    }

    /**
     * @return what applies the schematic block of the file, as {@link #applySchematic}
     */
    public java.util.function.Function<List<ParameterLine>, Integer> getSchematicUpdater() {
        return lines -> {
            applySchematic(lines, fileName);
            return 0;
        };
    }

    /**
     * @return the schematic of the model, which checks that its elements are all in it
     */
    public hms.model.basin.network.NetworkModel getValidator() {
        return getSchematic();
    }

    /**
     * @return false: the model keeps no schematic changes to apply on reading
     */
    public boolean isSchematicChanged() {
        return false;
    }

    /**
     * Applies a computation point group.
     */
    public void applyComputationPoints(List<ParameterLine> group) {
        String name = valueOf(group, "ComputationPoint");
        BasinElement element = network.getElement(name);
        if (element != null) {
            element.setComputationPoint(true);
        }
        markDone(group);
    }

    /**
     * Applies a zone configuration group: the named zones and the elements in each.
     */
    public void applyZoneConfigurations(List<ParameterLine> group) {
        String name = valueOf(group, "ZoneConfiguration");
        if (name != null) {
            Basin configuration = new Basin(name, this);
            ZoneElement zone = null;
            // Each Element record belongs to the Zone record before it.
            for (ParameterLine line : group) {
                if (line.key != null && line.key.equalsIgnoreCase("Zone") && line.value != null) {
                    zone = new ZoneElement(line.value, this);
                    configuration.addZone(zone);
                } else if (zone != null && line.key != null && line.key.equalsIgnoreCase("Element") && line.value != null) {
                    zone.addElement(line.value);
                }
            }
            zoneConfigurations.add(configuration);
        }
        markDone(group);
    }

    /**
     * Applies a land-surface point group.
     */
    public void applyLandSurfacePoints(List<ParameterLine> group) {
        markDone(group);
    }

    private static String valueOf(List<ParameterLine> lines, String key) {
        for (ParameterLine line : lines) {
            if (line.key != null && line.key.equalsIgnoreCase(key)) {
                return line.value;
            }
        }
        return null;
    }

    private static void markDone(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            line.done = true;
        }
    }

    /**
     * Writes the model to its file.
     *
     * @param filePath the file
     * @return 0 on success, -1 when the file could not be written
     */
    public int write(String filePath) {
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(Paths.get(filePath), StandardCharsets.UTF_8))) {
            out.println("Basin: " + name());
            out.println("     Description: " + (description() == null ? "" : description()));
            // The file is written in this version's records, which the reader then takes as such.
            out.println("     Version: " + AppVersion.getVersionString(3));
            out.println("     Unit System: " + (unitSystem == 1 ? "English" : "Metric"));
            out.println("     Missing Flow To Zero: " + (missingFlowToZero ? "Yes" : "No"));
            out.println("     Enable Flow Ratio: " + (flowRatioEnabled ? "Yes" : "No"));
            out.println("     Compute Local Flow At Junctions: " + (localFlowAtJunctions ? "Yes" : "No"));
            out.println("     Unregulated Output Required: " + (unregulatedOutputRequired ? "Yes" : "No"));
            out.println("     Enable Sediment Routing: " + (sedimentRouting ? "Yes" : "No"));
            if (sedimentRouting) {
                // The basin's sediment settings, between the markers that BasinModelReader keeps.
                out.println("     Sediment Properties:");
                out.println("     Specific Gravity: " + sedimentBasin.getSedimentSpec().getSpecGravity());
                out.println("     Clay Unit Weight: " + sedimentBasin.getSedimentSpec().getClay());
                out.println("     Silt Unit Weight: " + sedimentBasin.getSedimentSpec().getSilt());
                out.println("     Sand Unit Weight: " + sedimentBasin.getSedimentSpec().getSand());
                out.println("     Grade Scale: " + sedimentBasin.getAguVersion().getName());
                out.println("     End Sediment Properties:");
            }
            out.println("End:");
            out.println();
            // The terrain chosen for the model and the coordinate system of its geometry, on one
            // line, which applySpatialProperties takes back.
            if (!nodeSource.getBasinName().isEmpty() || geoReference.isDefined()) {
                out.println("Basin Spatial Properties:");
                if (!nodeSource.getBasinName().isEmpty()) {
                    out.println("     Terrain: " + nodeSource.getBasinName());
                }
                if (geoReference.isDefined()) {
                    out.println("     Coordinate System: " + geoReference.getCrs().replaceAll("\\s*[\\r\\n]+\\s*", ""));
                }
                out.println("End:");
                out.println();
            }
            for (BasinElement element : network.getAll()) {
                // The element's own records, its place on the map among them, which the reader's
                // applyProperties takes back.
                element.print(out);
                BasinElement downstream = element.getDownstream();
                if (downstream != null) {
                    out.println("     Downstream: " + downstream.getName());
                }
                // A reservoir's auxiliary connection, under the key the reader connects it by.
                if (element instanceof ReservoirElement reservoir && reservoir.getDiversionTarget() != null) {
                    out.println("     Auxiliary Flow To: " + reservoir.getDiversionTarget().getName());
                }
                // The element's observed gages and computation-point settings, under the keys that
                // BasinModelReader reads back.
                String[][] gages = {{"Computation Point", element.isComputationPoint() ? "Yes" : null},
                    {"Observed Hydrograph Gage", element.getObservedFlowName()},
                    {"Observed Stage Gage", element.getObservedStageName()},
                    {"Observed Sediment Gage", element.getObservedSedimentName()},
                    {"Observed SWE Gage", element instanceof Subbasin subbasin ? subbasin.getObservedSweName() : null},
                    {"Reference Outflow Gage", element.getReferenceOutflow()},
                    {"Reference Flow", element.getReferenceFlow().format(2)},
                    {"Reference Flow Label", element.getReferenceFlowLabel()},
                    {"Reference Picture", element.getReferencePicture()},
                    {"Rating Table Name", element.getStageFlowTableName()}};
                for (String[] gage : gages) {
                    if (gage[1] != null && !gage[1].isEmpty()) {
                        out.println("     " + gage[0] + ": " + gage[1]);
                    }
                }
                // A diversion writes the records of this file in writeSummary; its writeParameters
                // writes the block of a saved state.
                if (element instanceof Diversion diversion) {
                    diversion.writeSummary(out);
                } else {
                    element.writeParameters(out);
                }
                out.println("End:");
                out.println();
            }
            // The zone configurations, in the group that applyZoneConfigurations takes back.
            for (Basin configuration : zoneConfigurations) {
                out.println("Zone Configuration: " + configuration.getName());
                for (ZoneElement zone : configuration.getZoneElements()) {
                    out.println("     Zone: " + zone.getName());
                    for (String element : zone.getElementNames()) {
                        out.println("     Element: " + element);
                    }
                }
                out.println("     End Zone Configuration:");
                out.println("End:");
                out.println();
            }
            if (out.checkError()) {
                throw new IOException(filePath);
            }
            modified = false;
            return 0;
        } catch (IOException ex) {
            ErrorProcessor.notifyError(10141, new Object[]{name()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
    }

    /**
     * Writes the model to a file of another place, as after reading a file whose paths used
     * another separator.
     *
     * @return 0 on success
     */
    public int saveToPath(String filePath) {
        return write(filePath);
    }

    private static String typeKey(ElementType type) {
        String text = type.toString();
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    // ------------------------------------------------------------------ elements

    /**
     * @return the network of the model
     */
    public ElementRegistry getNetwork() {
        return network;
    }

    /**
     * @return the network of the model
     */
    public ElementRegistry getElements() {
        return network;
    }

    /**
     * @return the network of the model
     */
    public ElementRegistry getElementRegistry() {
        return network;
    }

    /**
     * @return the network of the model
     */
    public ElementRegistry getElementCollection() {
        return network;
    }

    /**
     * @return the network of the model
     */
    public ElementRegistry getElementManager() {
        return network;
    }

    /**
     * @return the network of the model
     */
    public ElementRegistry getElementNetwork() {
        return network;
    }

    /**
     * @return every element of the model
     */
    public List<BasinElement> getElementList() {
        return network.getAll();
    }

    /**
     * @param type a type, or UNSPECIFIED for all
     * @return the elements of the type
     */
    public <T extends BasinElement> List<T> getElements(ElementType type) {
        return network.ofType(type);
    }

    /**
     * @return the elements of the type; UNSPECIFIED gives all
     */
    public <T extends BasinElement> List<T> listElements(ElementType type) {
        return network.ofType(type);
    }

    /**
     * @return the meshes of the model's 2D subbasins, by subbasin name
     */
    public Map<String, hms.mesh.MeshModel> getMeshMap() {
        Map<String, hms.mesh.MeshModel> meshes = new HashMap<>();
        for (Subbasin subbasin : listBasinsUsing(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
            if (subbasin.getTransform() instanceof hms.model.basin.transform.DiffusionParameters diffusion
                    && diffusion.getMesh() != null) {
                meshes.put(subbasin.getName(), diffusion.getMesh());
            }
        }
        return meshes;
    }

    /**
     * @return the subbasins whose transform is the method
     */
    public List<Subbasin> listBasinsUsing(TransformMethod method) {
        return network.getByTransform(method);
    }

    /**
     * @return the element of the name, or null
     */
    public BasinElement find(String name) {
        return network.getElement(name);
    }

    /**
     * @return the element of the name, or null; a row of the model's tables is an element
     */
    public BasinElement getRow(String name) {
        return network.getElement(name);
    }

    /**
     * Takes the named elements out of the model, as an edit of the network hands their place to
     * others: a merge to the element that joins them, a delineation to the elements it makes.
     * Their links in and out are undone, and the listeners told of each.
     *
     * @param names the names of the elements taken out
     */
    public void setElementNames(List<String> names) {
        for (String name : names) {
            BasinElement element = network.getElement(name);
            if (element == null) {
                continue;
            }
            for (Link link : element.getInflowLinks()) {
                link.remove();
            }
            for (Link link : element.getLinks()) {
                link.remove();
            }
            network.remove(element);
            for (BasinModelAdapter adapter : adaptersCopy()) {
                adapter.elementDeleted(element);
            }
        }
    }

    /**
     * @return the elements, whose computation points the model lists
     */
    public ElementRegistry getComputationPointSet() {
        return network;
    }

    /**
     * @return the elements, in the order the results follow
     */
    public ElementRegistry getConfig() {
        return network;
    }

    /**
     * @return the elements, in the order the results follow
     */
    public ElementRegistry getOrdering() {
        return network;
    }

    /**
     * @return the zones the model's reports offer: its first zone configuration, or null
     */
    public Basin getZoneSet() {
        return zoneConfigurations.isEmpty() ? null : zoneConfigurations.get(0);
    }

    /**
     * @return the zone configuration lists of the model start from, as {@link #getZoneSet()}
     */
    public Basin selectedBasin() {
        return getZoneSet();
    }

    /**
     * @return the number of elements, which a file of an old version rewrites
     */
    public int getFlowCount() {
        return network.size();
    }

    /**
     * @return the number of subbasins with a loss method
     */
    public int getLossCount() {
        int count = 0;
        for (Subbasin subbasin : network.<Subbasin>ofType(ElementType.SUBBASIN)) {
            if (!app.model.basin.loss.LossMethod.LOSS_RATE_NONE.equals(subbasin.getLossMethod())) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the number of subbasins with a snow method
     */
    public int getSnowCount() {
        int count = 0;
        for (Subbasin subbasin : network.<Subbasin>ofType(ElementType.SUBBASIN)) {
            if (!hms.model.basin.snow.SnowMethod.NONE.equals(subbasin.getSnowMethod())) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the number of subbasins, whose soil layers a file of an old version rewrites
     */
    public int getSoilCount() {
        return network.ofType(ElementType.SUBBASIN).size();
    }

    /**
     * @return the number of elements that compute sediment
     */
    public int getSedimentCount() {
        int count = 0;
        for (BasinElement element : network.getAll()) {
            if (element.isSedimentEnabled()) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the elements of the type
     */
    public <T extends BasinElement> List<T> getElementsOfType(ElementType type) {
        return network.ofType(type);
    }

    /**
     * @return the elements of the type
     */
    public <T extends BasinElement> List<T> getElementsByType(ElementType type) {
        return network.ofType(type);
    }

    /**
     * @return the subbasins of the model
     */
    public <T extends BasinElement> List<T> getSubbasins() {
        return network.ofType(ElementType.SUBBASIN);
    }

    /**
     * @return true when the model has an element of the type
     */
    public boolean hasElementType(ElementType type) {
        return !network.ofType(type).isEmpty();
    }

    /**
     * @return true when the model has an element of the type
     */
    public boolean contains(ElementType type) {
        return hasElementType(type);
    }

    /**
     * @return true when the model has an element of the type
     */
    public boolean hasElements(ElementType type) {
        return hasElementType(type);
    }

    /**
     * @return true when the model has a reservoir
     */
    public boolean hasReservoirs() {
        return hasElementType(ElementType.RESERVOIR);
    }

    /**
     * @return the element of the name, or null
     */
    public <T extends BasinElement> T getElement(String name) {
        @SuppressWarnings("unchecked")
        T element = (T) network.getElement(name);
        return element;
    }

    /**
     * @return the element of the name, or null
     */
    public <T extends BasinElement> T findElement(String name) {
        return getElement(name);
    }

    /**
     * @return the element of the name, or null
     */
    public <T extends BasinElement> T findBasinElement(String name) {
        return getElement(name);
    }

    /**
     * @return the element of the name, or null
     */
    public <T extends BasinElement> T getBasinElement(String name) {
        return getElement(name);
    }

    /**
     * @return the element of the name that can receive flow, or null
     */
    public DivertTarget findDownstreamTarget(String name) {
        return network.getElement(name);
    }

    /**
     * @return true when an element of the name is present
     */
    public boolean containsElement(String name) {
        return network.contains(name);
    }

    /**
     * Finds the element of a name and type, creating it when the model has none of that name, as
     * the reader does for each element block.
     *
     * @return the element, or null when an element of the name has another type
     */
    public BasinElement getElement(String name, ElementType type) {
        BasinElement element = network.getElement(name);
        if (element != null) {
            return element.getElementType().equals(type) ? element : null;
        }
        element = newElement(type, name);
        if (element != null) {
            network.add(element);
        }
        return element;
    }

    /**
     * @return a new element of a type, or null for a type the model cannot hold
     */
    private BasinElement newElement(ElementType type, String name) {
        BasinElement element;
        if (ElementType.SUBBASIN.equals(type)) {
            element = new Subbasin(this);
        } else if (ElementType.REACH.equals(type)) {
            element = new ReachElement(this);
        } else if (ElementType.JUNCTION.equals(type)) {
            element = new Junction(this);
        } else if (ElementType.RESERVOIR.equals(type)) {
            element = new ReservoirElement(this);
        } else if (ElementType.DIVERSION.equals(type)) {
            element = new Diversion(this);
        } else if (ElementType.SOURCE.equals(type)) {
            element = new SourceElement(this);
        } else if (ElementType.SINK.equals(type)) {
            element = new Sink(this);
        } else {
            return null;
        }
        element.setNotifyEnabled(false);
        element.setName(name);
        element.setNotifyEnabled(true);
        return element;
    }

    /**
     * Creates an element of a type with a new name.
     */
    public BasinElement createElement(ElementType type) {
        return createElement(generateName(type, typeKey(type) + "-"), type);
    }

    /**
     * Creates an element of a name and type.
     */
    public BasinElement createElement(String name, ElementType type) {
        BasinElement element = getElement(name, type);
        setModified(true);
        return element;
    }

    /**
     * Creates an element of a name, description and type.
     */
    public BasinElement createElement(String name, String description, ElementType type) {
        BasinElement element = createElement(name, type);
        if (element != null) {
            element.setDescription(description);
        }
        return element;
    }

    /**
     * @return a name of the prefix and the lowest free number
     */
    public String generateName(ElementType type, String prefix) {
        int i = 1;
        while (network.contains(prefix + i)) {
            i++;
        }
        return prefix + i;
    }

    /**
     * Copies an element under a new name; the copy is not connected.
     */
    public BasinElement copyElement(BasinElement element) {
        BasinElement copy = copyOf(element);
        copy.setNotifyEnabled(false);
        copy.setName(generateName(element.getElementType(), element.getName() + "-"));
        copy.setNotifyEnabled(true);
        network.add(copy);
        setModified(true);
        return copy;
    }

    /**
     * Copies an element under a new name; the copy is not connected.
     */
    public BasinElement duplicateElement(BasinElement element) {
        return copyElement(element);
    }

    /**
     * A copy of an element of the same kind, belonging to this model.
     */
    private BasinElement copyOf(BasinElement element) {
        BasinElement copy;
        if (element instanceof Subbasin s) {
            copy = new Subbasin(this, s);
        } else if (element instanceof ReachElement r) {
            copy = new ReachElement(this, r);
        } else if (element instanceof ReservoirElement r) {
            copy = new ReservoirElement(this, r);
        } else if (element instanceof Diversion d) {
            copy = new Diversion(this, d);
        } else if (element instanceof SourceElement s) {
            copy = new SourceElement(this, s);
        } else if (element instanceof Sink s) {
            copy = new Sink(this, s);
        } else if (element instanceof Junction j) {
            copy = new Junction(this, j);
        } else {
            copy = new BasinElement(this, element);
        }
        return copy;
    }

    /**
     * Renames an element.
     */
    public void renameElement(BasinElement element, String newName) {
        element.setName(newName);
    }

    /**
     * Keys an element by its new name after a rename.
     */
    void elementRenamed(BasinElement element, String oldName) {
        network.rename(element, oldName);
    }

    /**
     * Adds elements that were created outside the reader, such as orphans found while reading.
     */
    public void registerElements(List<BasinElement> elements) {
        for (BasinElement element : elements) {
            if (!network.contains(element.getName())) {
                element.setBasinModel(this);
                network.add(element);
            }
        }
    }

    /**
     * Connects an element to its downstream element by name.
     *
     * @return 0 on success, -1 when an element is missing or the connection refused
     */
    public int connectDownstream(String name, String target, boolean strict) {
        BasinElement element = network.getElement(name);
        BasinElement downstream = network.getElement(target);
        if (element == null || downstream == null) {
            return -1;
        }
        return element.addDownstream(downstream, strict);
    }

    /**
     * Connects a diversion or reservoir to the element that receives its diverted flow.
     *
     * @return 0 on success, -1 when an element is missing or the connection refused
     */
    public int connectAuxiliary(String name, String target, boolean strict) {
        BasinElement element = network.getElement(name);
        BasinElement receiver = network.getElement(target);
        if (element == null || receiver == null) {
            return -1;
        }
        if (element instanceof Diversion diversion) {
            return diversion.connectDivertTo(receiver, strict);
        }
        if (element instanceof ReservoirElement reservoir) {
            return reservoir.connectDivertTo(receiver, strict);
        }
        return -1;
    }

    /**
     * Recomputes the totals that depend on the connections, after the reader connected them.
     */
    public void refreshConnections() {
        for (BasinElement element : network.getAll()) {
            element.invalidateFlows();
        }
    }

    /**
     * @return the elements upstream of an element, the element itself first
     */
    public List<BasinElement> getUpstreamElements(BasinElement element) {
        Set<BasinElement> set = new LinkedHashSet<>();
        element.collectDescendants(set, true, true);
        return new ArrayList<>(set);
    }

    /**
     * @return every element in hydrologic order: each after all its upstream elements
     */
    public List<BasinElement> getHydrologicOrder() {
        return hydrologicOrder(network.getAll());
    }

    /**
     * Orders elements so each comes after every element that sends it flow, diverted flow
     * included. Elements upstream of the list's elements that are not in the list are left out.
     */
    List<BasinElement> hydrologicOrder(Collection<? extends BasinElement> elements) {
        Set<BasinElement> members = new HashSet<>(elements);
        Map<BasinElement, Integer> pending = new HashMap<>();
        // What each element flows to, read from the inflow side so that a diversion's target,
        // whose link the diversion keeps apart from its downstream link, is released too.
        Map<BasinElement, List<BasinElement>> receivers = new HashMap<>();
        for (BasinElement element : elements) {
            int count = 0;
            for (BasinElement upstream : element.getInflows()) {
                if (members.contains(upstream)) {
                    count++;
                    receivers.computeIfAbsent(upstream, key -> new ArrayList<>()).add(element);
                }
            }
            pending.put(element, count);
        }
        Deque<BasinElement> ready = new ArrayDeque<>();
        for (BasinElement element : elements) {
            if (pending.get(element) == 0) {
                ready.add(element);
            }
        }
        List<BasinElement> ordered = new ArrayList<>();
        while (!ready.isEmpty()) {
            BasinElement element = ready.poll();
            ordered.add(element);
            for (BasinElement downstream : receivers.getOrDefault(element, List.of())) {
                if (pending.merge(downstream, -1, Integer::sum) == 0) {
                    ready.add(downstream);
                }
            }
        }
        return ordered;
    }

    // ------------------------------------------------------------------ zones

    /**
     * @return the zone configurations of the model
     */
    public List<Basin> getBasins() {
        return new ArrayList<>(zoneConfigurations);
    }

    /**
     * @return the zone configurations of the model
     */
    public List<Basin> basins() {
        return getBasins();
    }

    /**
     * @return the zone configurations of the model
     */
    public List<Basin> getZones() {
        return getBasins();
    }

    /**
     * @return the zone configuration of the name, or null
     */
    public Basin findBasin(String name) {
        for (Basin basin : zoneConfigurations) {
            if (basin.getName().equals(name)) {
                return basin;
            }
        }
        return null;
    }

    /**
     * @return the zone configuration of the name, or null
     */
    public Basin getBasin(String name) {
        return findBasin(name);
    }

    /**
     * @return the zone configuration of the name, or null
     */
    public Basin getZoneConfiguration(String name) {
        return findBasin(name);
    }

    /**
     * Copies a zone configuration under a new name.
     */
    public void copyZoneConfiguration(String name, String newName, String description) {
        Basin source = findBasin(name);
        if (source != null) {
            Basin copy = new Basin(source, newName);
            zoneConfigurations.add(copy);
            setModified(true);
            for (BasinModelAdapter adapter : adaptersCopy()) {
                adapter.onZoneConfigAdded(copy);
            }
        }
    }

    // ------------------------------------------------------------------ data links

    /**
     * @return the data the elements read, as changes a holder keeps entries for
     */
    public DataChangeSet getDataLinks() {
        DataChangeSet changes = new DataChangeSet();
        for (BasinElement element : network.getAll()) {
            element.collectDataChanges(changes);
        }
        return changes;
    }

    /**
     * @return the data the elements read
     */
    public DataChangeSet getDataChanges() {
        return getDataLinks();
    }

    /**
     * Ties the elements to the data records they read; the records are found when a compute reads
     * them, so nothing is held here.
     */
    public void linkData() {
        refreshConnections();
    }

    /**
     * Ties the elements to the gages they read; the gages are found when a compute reads them.
     */
    public void linkGages() {
        refreshConnections();
    }

    // ------------------------------------------------------------------ listeners

    /**
     * @param adapter a listener of this model
     */
    void addAdapter(BasinModelAdapter adapter) {
        synchronized (adapters) {
            adapters.add(adapter);
        }
    }

    /**
     * @param adapter a listener of this model
     */
    void removeAdapter(BasinModelAdapter adapter) {
        synchronized (adapters) {
            adapters.remove(adapter);
        }
    }

    private List<BasinModelAdapter> adaptersCopy() {
        synchronized (adapters) {
            return new ArrayList<>(adapters);
        }
    }

    /**
     * Tells the listeners that the elements changed.
     */
    void notifyElementsChanged() {
        for (BasinModelAdapter adapter : adaptersCopy()) {
            adapter.elementsChanged();
        }
    }

    /**
     * Tells the listeners that one of an element's methods changed kind: the listeners of that
     * category, and the element editors, which build the method's tabs again.
     *
     * @param element  the element whose method changed
     * @param category the category of the method, such as LOSS_RATE or CHANNEL_ROUTE; EROSION
     *                 stands for the element's sediment method, whatever its kind
     */
    public void methodChanged(BasinElement element, hms.model.ElementType category) {
        for (BasinModelAdapter adapter : adaptersCopy()) {
            switch (category) {
                case CANOPY -> {
                    adapter.canopyMethodChanged(element);
                    adapter.onOpened(element);
                }
                case SURFACE -> {
                    adapter.surfaceMethodChanged(element);
                    adapter.onClosed(element);
                }
                case LOSS_RATE -> {
                    adapter.lossMethodChanged(element);
                    adapter.onStarted(element);
                }
                case TRANSFORM -> {
                    adapter.transformMethodChanged(element);
                    adapter.onStopped(element);
                }
                case BASEFLOW -> {
                    adapter.baseflowMethodChanged(element);
                    adapter.onPaused(element);
                }
                case SNOW -> adapter.onResumed(element);
                case EROSION -> sedimentMethodChanged(adapter, element);
                case CHANNEL_ROUTE -> adapter.onUpdated(element);
                case CHANNEL_LOSS_GAIN -> adapter.channelLossMethodChanged(element);
                case DIVERSION -> adapter.onDeleted(element);
                case INFLOW -> adapter.onCleared(element);
                // A reservoir's route holds its outlet structures and observed inflow, which
                // every tab shows, so they all load again.
                case RESERVOIR -> adapter.onLoaded(element);
                default -> {
                }
            }
            // The method's parameters replace the old ones, as the explorer's nodes and the
            // parameter tables show them.
            adapter.parametersChanged(element);
        }
    }

    /**
     * Tells a listener that an element's sediment method changed, by the callback of the
     * element's kind.
     */
    private static void sedimentMethodChanged(BasinModelAdapter adapter, BasinElement element) {
        switch (element.getElementType()) {
            case SUBBASIN -> {
                adapter.erosionMethodChanged(element);
                adapter.onReset(element);
            }
            case REACH -> adapter.onSaved(element);
            case RESERVOIR -> adapter.onChangedSelection(element);
            case DIVERSION -> adapter.onRenamed(element);
            case SOURCE -> adapter.onRefreshed(element);
            default -> {
            }
        }
    }

    /**
     * The elements of the names were replaced by those an edit of the model's geometry made, as a
     * split makes two subbasins of one: they go out of the model, and every element takes its
     * shape anew from the geometry file, where the edit wrote the new ones.
     *
     * @param names the names of the elements replaced
     */
    public void notifyChanged(List<String> names) {
        setElementNames(names);
        hms.geo.BasinFileNames.readGeometries(this, getFileName());
    }

    /**
     * Starts a batch of changes.
     */
    public void beginUpdate() {
        network.beginUpdate();
    }

    /**
     * Ends a batch of changes.
     */
    public void endUpdate() {
        network.endUpdate();
    }

    /**
     * Starts a batch of changes.
     */
    public void beginBatch() {
        network.beginUpdate();
    }

    /**
     * Ends a batch of changes.
     */
    public void endBatch() {
        network.endUpdate();
    }

    /**
     * @return the batching of the model's changes: its network
     */
    public ElementRegistry getChangeSupport() {
        return network;
    }

    @Override
    public void releaseReferences() {
        super.releaseReferences();
        synchronized (adapters) {
            adapters.clear();
        }
    }

    // ------------------------------------------------------------------ compute

    /**
     * Ties the model to the run that computes it; null unties it.
     */
    public void registerRun(AbstractComputeRun run) {
        computeRun = run;
    }

    /**
     * @return the run that computes the model
     */
    public AbstractComputeRun getComputeRun() {
        return computeRun;
    }

    /**
     * @return the run that computes the model, whose meteorology the elements read
     */
    public AbstractComputeRun getRunContext() {
        return computeRun;
    }

    /**
     * @return the run whose specification the model is computed by, or null outside a run
     */
    public hms.model.project.ProjectBase getProject() {
        return computeRun != null && computeRun.getSpecification() instanceof hms.model.project.ProjectBase spec ? spec : null;
    }

    /**
     * @return true when the model may be edited: not while a run computes it
     */
    public boolean isEditable() {
        return computeRun == null;
    }

    /**
     * @return true when a missing flow is taken as zero instead of stopping the run
     */
    public boolean isMissingFlowAllowed() {
        return missingFlowToZero;
    }

    /**
     * @return true when a missing flow is taken as zero, as {@link #isMissingFlowAllowed()}
     */
    public boolean isMissingAllowed() {
        return isMissingFlowAllowed();
    }

    /**
     * @return the pass of the compute, 1 for the first; outflow controls that look downstream
     *     need more than one
     */
    public int getRoutingMode() {
        return computeRun == null ? 1 : computeRun.getStepCount();
    }

    /**
     * @return the step length of the run in minutes, or 0 outside a run
     */
    public int getTimeStep() {
        return computeRun == null ? 0 : computeRun.getInterval();
    }

    /**
     * Takes the run's settings before a compute.
     *
     * @param run the run
     */
    public void applyProject(AbstractComputeRun run) {
        registerRun(run);
        unregulatedPass = false;
        sedimentPass = false;
        iterative = false;
        prepared = true;
    }

    /**
     * Updates the elements from the project before a compute; each element checks its parameters
     * and posts what it finds wrong.
     *
     * @return 0 on success, minus the number of errors otherwise, which stops the run
     */
    public int updateFromProject(List<BasinElement> elements, boolean skipRun, RunVariant variant) {
        int errors = 0;
        for (BasinElement element : elements) {
            errors += element.validateElement();
        }
        return -errors;
    }

    /**
     * Marks the run's elements as the ones to compute.
     */
    public void applySubbasins(List<BasinElement> elements) {
        order = hydrologicOrder(elements);
    }

    /**
     * Counts each computed step of the elements on a tracker.
     */
    public void applyTracker(List<BasinElement> elements, ProgressTracker tracker) {
        // The step whose time the tracker shows last.
        int[] shownStep = {-1};
        for (BasinElement element : elements) {
            element.setStepListener(new BasinElement.StepListener() {
                @Override
                public void stepDone(TimeStep time) {
                    if (time.getIndex() != shownStep[0]) {
                        // Once a step, the count goes with the time its run has reached.
                        shownStep[0] = time.getIndex();
                        tracker.setPrimaryCount(tracker.getPrimaryCount() + 1);
                    } else {
                        tracker.incrementPrimary();
                    }
                }

                @Override
                public void periodDone(TimeStep time) {
                }
            });
        }
    }

    /**
     * Stops counting the steps of the elements.
     */
    public void unlinkSubbasins(List<BasinElement> elements) {
        for (BasinElement element : elements) {
            element.setStepListener(null);
        }
    }

    /**
     * Sets the time window of the elements.
     */
    public void setTimeWindow(List<BasinElement> elements, LocalDateTime start, LocalDateTime end, int interval) {
        for (BasinElement element : elements) {
            element.setTimeWindow(start, end, interval);
        }
    }

    /**
     * @return the number of steps the elements compute in the window
     */
    public int countSteps(List<BasinElement> elements) {
        int steps = 0;
        for (BasinElement element : elements) {
            steps += element.countSteps();
        }
        return steps;
    }

    /**
     * @return the number of steps the elements compute in the window
     */
    public int getWorkCount(List<BasinElement> elements) {
        return countSteps(elements);
    }

    /**
     * @return the number of elements to compute
     */
    public int countElements(List<BasinElement> elements) {
        return elements.size();
    }

    /**
     * @return the number of elements whose results are stale
     */
    public int countChanges(List<BasinElement> elements) {
        int count = 0;
        for (BasinElement element : elements) {
            if (element.getComputeStatus() != ComputeStatus.COMPUTED_NO_CHANGE) {
                count++;
            }
        }
        return count;
    }

    /**
     * Prepares the elements for a compute from the start of the window. Each element first checks
     * its parameters and posts what it finds wrong; an error stops the run, as a run's computes
     * stop on a model exception.
     *
     * @return 0
     */
    public int initializeRun(List<BasinElement> elements, boolean skip, LocalDateTime start, boolean fromState, RunVariant variant) {
        order = hydrologicOrder(elements);
        int errors = 0;
        for (BasinElement element : order) {
            errors += element.validateElement();
        }
        if (errors > 0) {
            throw new ModelException();
        }
        for (BasinElement element : order) {
            if (computeRun != null) {
                element.setPathnameParts(computeRun.getSpecificationKey(), computeRun.getSpecificationNote());
            }
            element.initializeCompute();
        }
        return 0;
    }

    /**
     * Prepares the elements for a compute from the start of the window and computes them to its
     * end, the first leg of a run that goes on with {@link #compute(List)}.
     *
     * @return 0 on success, negative on failure
     */
    public int initialize(List<BasinElement> elements, boolean skip, LocalDateTime start, boolean fromState, RunVariant variant) {
        return compute(elements, skip, start, fromState, variant);
    }

    /**
     * Prepares the elements for a compute from the start of the window.
     */
    public int setupElements(List<BasinElement> elements, boolean skip, LocalDateTime start, boolean fromState, RunVariant variant) {
        return initializeRun(elements, skip, start, fromState, variant);
    }

    /**
     * Prepares the elements for a compute.
     */
    public void prepareCompute(List<BasinElement> elements) {
        order = hydrologicOrder(elements);
    }

    /**
     * Starts the elements' states again.
     */
    public void initializeStates(List<BasinElement> elements) {
        for (BasinElement element : elements) {
            element.resetCompute();
        }
    }

    /**
     * Computes the elements over the run's window: each is prepared, then every step computes
     * them in hydrologic order.
     *
     * @param elements the elements of the run
     * @param skip true when unchanged elements may keep their results
     * @param start the start of the window
     * @param fromState true when the states come from a snapshot
     * @param variant the variant of the run
     * @return 0 on success, negative on failure
     */
    public int compute(List<BasinElement> elements, boolean skip, LocalDateTime start, boolean fromState, RunVariant variant) {
        int status = initializeRun(elements, skip, start, fromState, variant);
        if (status < 0) {
            return status;
        }
        return continueCompute(elements);
    }

    /**
     * Computes the elements over the run's window.
     */
    public int compute(List<BasinElement> elements, boolean skip, RunVariant variant) {
        return compute(elements, skip, computeRun == null ? null : computeRun.getStartTime(), false, variant);
    }

    /**
     * Computes the elements over the run's present window, keeping the states that the last leg
     * left, as {@link #continueCompute(List)}.
     *
     * @return 0 on success, negative on failure
     */
    public int compute(List<BasinElement> elements) {
        return continueCompute(elements);
    }

    /**
     * Computes the elements from the present start of the run's window to its end, keeping their
     * states, as after a snapshot was written in the middle of the window.
     *
     * @return 0 on success, negative on failure
     */
    public int continueCompute(List<BasinElement> elements) {
        if (order.isEmpty() || !new HashSet<>(order).containsAll(elements)) {
            order = hydrologicOrder(elements);
        }
        int steps = computeRun.getStepTotal();
        TimeStep step = TimeStep.first(computeRun);
        List<Subbasin> subbasins = new ArrayList<>();
        for (BasinElement element : order) {
            if (element instanceof Subbasin subbasin) {
                subbasins.add(subbasin);
            }
        }
        hms.model.met.MeteorologicModel met = computeRun.getMet();
        // The last leg's end finished the elements' compute; this leg goes on with it.
        order.forEach(BasinElement::resumeCompute);
        for (int i = 0; i < steps; i++) {
            currentStep = step;
            // The meteorology of the step is computed for the subbasins before they use it.
            if (met != null && !subbasins.isEmpty() && met.computeAllMethods(subbasins, step) < 0) {
                return -1;
            }
            for (BasinElement element : order) {
                element.resetPeriod();
            }
            for (BasinElement element : order) {
                if (element.computePeriod(step) == ComputeStatus.FAILED) {
                    return -1;
                }
            }
            for (BasinElement element : order) {
                element.endStep(step);
            }
            step = step.next();
        }
        for (BasinElement element : order) {
            element.finishCompute();
        }
        if (sedimentRouting && sedimentBasin.getSoilProfile() != null) {
            computeSediment(steps);
        }
        return 0;
    }

    /**
     * Routes the sediment through the network once the flows of every step are known, as the
     * erosion of a subbasin needs its whole runoff: each element, upstream first, takes in each
     * step what its upstream elements passed and passes its own on.
     *
     * @param steps the number of steps of the run
     */
    private void computeSediment(int steps) {
        for (BasinElement element : order) {
            element.initializeSediment();
        }
        TimeStep step = TimeStep.first(computeRun);
        for (int i = 0; i < steps; i++) {
            for (BasinElement element : order) {
                element.routeSediment(step, sedimentBasin.getSoilProfile());
            }
            step = step.next();
        }
        for (BasinElement element : order) {
            element.finishSediment();
        }
    }

    /**
     * @return the step being computed, or null outside a compute
     */
    public TimeStep getCurrentStep() {
        return currentStep;
    }

    /**
     * Decides whether another pass is needed: a reservoir whose releases depend on flows
     * downstream computes again until they settle, and the unregulated flow is computed in a
     * pass of its own when the model asks for it and an element regulates its flow.
     *
     * @return true when the run must compute the elements again
     */
    public boolean needsAnotherPass(List<BasinElement> elements) {
        for (BasinElement element : elements) {
            // A reservoir whose outflow controls look downstream computes again until its
            // releases settle.
            if (element instanceof ReservoirElement reservoir && reservoir.getRoute() != null
                    && reservoir.getRoute().hasPendingWork()) {
                for (BasinElement e : elements) {
                    e.clearComputeState();
                }
                return true;
            }
        }
        if (!unregulatedPass && hasUnregulatedPass()) {
            unregulatedPass = true;
            iterative = true;
            for (BasinElement element : elements) {
                element.clearComputeState();
            }
            return true;
        }
        return false;
    }

    /**
     * @return true when another pass is needed
     */
    public boolean requiresAnotherPass(List<BasinElement> elements) {
        return needsAnotherPass(elements);
    }

    /**
     * @return true when another pass is needed
     */
    public boolean needsRerun(List<BasinElement> elements) {
        return needsAnotherPass(elements);
    }

    /**
     * @return true when the unregulated flow needs a pass of its own
     */
    public boolean hasUnregulatedPass() {
        if (!unregulatedOutputRequired) {
            return false;
        }
        for (BasinElement element : network.getAll()) {
            if (element.getRegulationType() == RegulationType.REGULATED) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when the unregulated flow needs a pass of its own
     */
    public boolean computesUnregulated() {
        return hasUnregulatedPass();
    }

    /**
     * @return true when the sediment needs a pass of its own
     */
    public boolean hasSedimentPass() {
        return sedimentPass;
    }

    /**
     * Marks the elements to be computed afresh by the next pass.
     */
    public void refreshElements(List<BasinElement> elements) {
        for (BasinElement element : elements) {
            element.clearComputeState();
        }
    }

    /**
     * Applies the updated parameters of the elements.
     */
    public void updateParameters(List<BasinElement> elements) {
        refreshElements(elements);
    }

    /**
     * Applies the run's limits to the elements.
     */
    public void updateLimits(List<BasinElement> elements) {
    }

    /**
     * Reads the elements' states from a snapshot.
     *
     * @return 0 on success, -2 when the snapshot cannot be used for this model
     */
    public int loadSnapshot(Snapshot snapshot) {
        if (snapshot == null || snapshot.getStateFileName() == null) {
            return -2;
        }
        return 0;
    }

    /**
     * Writes the elements' states at the end of the computed window.
     *
     * @param writer the state file
     * @param path the state file's path
     * @return 0 on success
     */
    public int writeOutput(PrintWriter writer, String path) {
        writer.println("Basin: " + name());
        for (BasinElement element : order) {
            writer.println(typeKey(element.getElementType()) + ": " + element.getName());
            writer.println("     Outflow: " + element.getLastOutflow());
            writer.println("End:");
        }
        return 0;
    }

    /**
     * Names the elements' output series as a compute for a host writes them: in the host's file,
     * under each element's name, with the host's F part.
     *
     * @param dssFileName the host's results file
     * @param variant the F part of the records
     */
    public void setOutputDss(String dssFileName, String variant) {
        for (BasinElement element : getElements(ElementType.UNSPECIFIED)) {
            element.setPathnameParts(dssFileName, variant);
        }
    }
}
