package hms.model.basin.boundary;

import hec.heclib.dss.DssDataType;
import hec.surface.MeshBoundary;
import hms.mesh.MeshModel;
import hms.model.ModelElement;
import hms.model.basin.Link;
import hms.model.data.DataUnits;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.LineString;

/**
 * A boundary condition of a mesh: the line where flow enters or leaves the mesh, the gage or
 * curve that gives its flow or stage, and the links to the elements on its other side.
 */
public class BoundaryCondition extends ModelElement {

    private MeshModel mesh;
    private Object meshBoundary;
    private int unitSystem;
    private LineString line;
    private List<ParameterLine> parameters = new ArrayList<>();
    private final List<Link> links = new ArrayList<>();
    private String flowGageName = "";
    private String stageGageName = "";
    private String ratingCurveName = "";
    private String useInitialStage = "";
    private ManagedTimeSeries flow;

    /**
     * A boundary condition named by its connection, at a point of the schematic.
     */
    public BoundaryCondition(String name, double x, double y, double labelX, double labelY) {
        super(name, 0, x, y, labelX, labelY);
    }

    /**
     * A boundary condition of a mesh, read from the mesh file's boundary.
     *
     * @param mesh the mesh
     * @param boundary the boundary as the mesh file holds it
     * @param unitSystem the unit system of the mesh
     */
    public BoundaryCondition(MeshModel mesh, Object boundary, int unitSystem, double x, double y, double labelX, double labelY) {
        super(boundary instanceof MeshBoundary b ? b.getBCLineName() : String.valueOf(boundary), 0, x, y, labelX, labelY);
        this.mesh = mesh;
        this.meshBoundary = boundary;
        this.unitSystem = unitSystem;
    }

    /**
     * @return the flow across the boundary each step, which the mesh's compute fills
     */
    public synchronized ManagedTimeSeries getFlowSeries() {
        if (flow == null) {
            flow = new ManagedTimeSeries(DssDataType.INST_VAL, 2, new DataUnits("M3/S", "CFS", 35.3147));
            flow.setSeriesType(SeriesType.OUTFLOW);
        }
        return flow;
    }

    /**
     * @return the kinds of series the boundary writes: its flow
     */
    public List<SeriesDescriptor> getOutputSeries() {
        return List.of(SeriesDescriptor.of(SeriesType.OUTFLOW));
    }

    /** @return the mesh of the boundary, or null */
    public MeshModel getMesh() { return mesh; }
    /** @return the mesh whose flow area the boundary bounds, or null */
    public MeshModel getFlowArea() { return mesh; }
    /** @return the boundary as the mesh file holds it, or null */
    public MeshBoundary getMeshBoundary() { return meshBoundary instanceof MeshBoundary b ? b : null; }
    /** @return the boundary condition itself, named by its connection */
    public BoundaryCondition getElement() { return this; }
    /** @return the name shown for the boundary */
    public String getLabel() { return getName(); }
    /** @return the line of the boundary, or null */
    public LineString getGeometry() { return line; }
    /** @param geometry the line of the boundary */
    public void setGeometry(LineString geometry) { line = geometry; }
    /** @param geometry the line of the boundary */
    public void setLine(LineString geometry) { line = geometry; }
    /** @param records the records of the boundary in the basin file */
    public void setParameters(List<ParameterLine> records) { parameters = records; }
    /** @return the links to the elements on the boundary's other side */
    public List<Link> getLinks() { return new ArrayList<>(links); }
    /** @return the gage of the boundary's flow, or empty */
    public String getFlowGageName() { return flowGageName; }
    /** @return the gage of the boundary's stage, or empty */
    public String getStageGageName() { return stageGageName; }
    /** @return the rating curve of the boundary, or empty */
    public String getRatingCurveName() { return ratingCurveName; }
    /** @param name the gage of the boundary's flow */
    public void setFlowGageName(String name) { flowGageName = name; }
    /** @param name the gage of the boundary's stage */
    public void setStageGageName(String name) { stageGageName = name; }
    /** @param name the rating curve of the boundary */
    public void setRatingCurveName(String name) { ratingCurveName = name; }
    /** @param flag whether the initial stage is used, as text */
    public void setUseInitialStage(String flag) { useInitialStage = flag; }

    /**
     * @return the element the boundary's flow leaves: the subbasin of its mesh, or the element of
     *     the boundary's own name when it has no mesh
     */
    public String getSourceName() {
        return mesh != null && mesh.getSettings() != null ? mesh.getSettings().getName() : getName();
    }

    /**
     * The elements the boundary's flow goes to: the Downstream records that follow the
     * boundary's 2D Connection Name record in its subbasin's block, up to the next boundary.
     *
     * @return the names of the elements
     */
    public List<String> getTargets() {
        List<String> targets = new ArrayList<>();
        boolean own = false;
        for (ParameterLine line : parameters) {
            String key = line.getKey() == null ? "" : line.getKey().replace(" ", "");
            if (key.equalsIgnoreCase("2DConnectionName")) {
                own = getName().equals(line.getValue());
            } else if (own && key.equalsIgnoreCase("Downstream") && line.getValue() != null) {
                targets.add(line.getValue());
            }
        }
        return targets;
    }

    @Override
    public void print(PrintWriter writer) {
        writer.println("     2D Connection Name: " + getName());
        if (!flowGageName.isEmpty()) {
            writer.println("     Flow Gage: " + flowGageName);
        }
        if (!stageGageName.isEmpty()) {
            writer.println("     Stage Gage: " + stageGageName);
        }
        if (!ratingCurveName.isEmpty()) {
            writer.println("     Rating Curve: " + ratingCurveName);
        }
    }
}
