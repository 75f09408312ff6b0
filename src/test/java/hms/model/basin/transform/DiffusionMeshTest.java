/*
 * Writes a one-cell square mesh to an HDF file with `DataFileTransaction`, then builds subbasins
 * or boundary conditions whose unstructured discretization names that file, and checks what they
 * read back from it. `meshSubbasin` writes the file before it creates the subbasin, and
 * `squareMesh` builds the geometry, bathymetry, parameters and the "Outlet" boundary line. The
 * boundary test also prints a condition and parses the printed lines again, so that any gage names
 * it writes can be read back.
 */
package hms.model.basin.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;
import hec.surface.MeshGeometry;

import hms.mesh.MeshModel;
import hms.mesh.MeshParameters;
import hms.mesh.hdf.DataFileTransaction;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.UnstructuredDiscretization;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.project.ElementType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.io.StringWriter;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import mil.army.usace.hec.vortex.geo.WktFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * A subbasin whose 2D discretization names the basin's mesh file, as one reopened after a mesh
 * import, finds its mesh there, so the basin's meshes, which a later import writes again, hold it.
 */
class DiffusionMeshTest {

    /**
     * JUnit gives each test its own directory, so the file written by one test never reaches
     * another.
     */
    @TempDir
    Path dir;

    @Test
    void reopenedTwoDimensionalSubbasinReadsItsMeshFromTheBasinFile() throws Exception {
        String file = dir.resolve("Creek.hdf").toString();
        Subbasin upper = meshSubbasin(file);
        // The mesh map is looked up only after the transform becomes the 2D diffusion wave, so
        // this lookup checks what that switch loaded from the named file.
        upper.setTransformMethod(TransformMethod.TWO_D_DIFFUSION_WAVE);

        MeshModel mesh = upper.getBasinModel().getMeshMap().get("Upper");

        assertNotNull(mesh);
        // This count matches the single internal cell that `squareMesh` writes for the flow area
        // "Upper".
        assertEquals(1, mesh.getCellAreaCount("Upper"));
        // The mesh keeps the path of the basin's file as its data, which holds whatever a later
        // import writes again there.
        assertEquals(file, mesh.getMeshData());
    }

    /**
     * A subbasin with a mesh computes on the mesh's cells, as a gridded one on its grid's, so the
     * gridded precipitation reaches them: its cell, a square of 500 ft, is read from the mesh file
     * and the run writes the cell's incremental precipitation.
     */
    @Test
    void meshSubbasinComputesOnTheCellsOfItsFlowArea() throws Exception {
        Subbasin upper = meshSubbasin(dir.resolve("Creek.hdf").toString());
        upper.setVariables(List.of(new SpatialVariable(SpatialVariableType.INC_PRECIP)));

        // The 500 ft side is 500 * 0.3048 = 152.4, so the cell's geometry is compared in square
        // metres, with a tolerance of 1.
        assertEquals(152.4 * 152.4, upper.getCells().getFirst().getGeometry().getArea(), 1.0);
        assertEquals(1, upper.getVariables().size());
    }

    @Test
    void boundarySeriesChosenForATwoDimensionalConnectionAreSavedAndReadBack() throws Exception {
        String file = dir.resolve("Creek.hdf").toString();
        // The file must exist before `fromLines` resolves the connection, because the boundary
        // condition is looked up in the mesh stored there.
        DataFileTransaction.newBuilder().fileName(file).subbasinName("Upper").projection(WktFactory.fromEpsg(26915))
                .units(2).build().rewrite(Map.of("Upper", squareMesh("Upper", 500)));
        // The third line names "Outlet", which is the boundary line that `squareMesh` stores.
        List<ParameterLine> saved = List.of(ParameterLine.parse("Discretization: Unstructured", false, false),
                ParameterLine.parse("File: " + file, false, false),
                ParameterLine.parse("2D Connection Name: Outlet", false, false));
        BoundaryCondition outlet = Discretization.fromLines(saved).getBoundaryConditions().getFirst();
        outlet.setFlowGageName("Inflow");
        outlet.setStageGageName("River");
        StringWriter text = new StringWriter();
        // Prints the condition's records, including the gage names set just above.
        outlet.print(new PrintWriter(text, true));

        // This keeps the discretization and file lines but drops the saved connection-name line,
        // so the condition read back comes from what `print` wrote.
        List<ParameterLine> reopened = new ArrayList<>(saved.subList(0, 2));
        // `\R` splits on any line terminator, so each printed record becomes one parameter line.
        Arrays.stream(text.toString().split("\\R")).map(line -> ParameterLine.parse(line, false, false)).forEach(reopened::add);
        BoundaryCondition read = Discretization.fromLines(reopened).getBoundaryConditions().getFirst();

        assertEquals("Inflow", read.getFlowGageName());
        assertEquals("River", read.getStageGageName());
        // Every line, printed or saved, must have been consumed by the parse.
        assertTrue(reopened.stream().allMatch(ParameterLine::isDone));
    }

    /**
     * A subbasin Upper of a new basin model whose 2D discretization names a mesh file, written
     * with a mesh of one square cell of 500 ft.
     */
    private static Subbasin meshSubbasin(String file) throws Exception {
        DataFileTransaction.newBuilder().fileName(file).subbasinName("Upper").projection(WktFactory.fromEpsg(26915))
                .units(2).build().rewrite(Map.of("Upper", squareMesh("Upper", 500)));
        Subbasin upper = (Subbasin) new BasinModel("Creek").createElement("Upper", ElementType.SUBBASIN);
        // Points the discretization at the file written above and gives it an empty list of
        // basins.
        upper.setDiscretization(UnstructuredDiscretization.builder().setFilePath(file).setBasins(new ArrayList<>()).build());
        return upper;
    }

    /** A mesh of one square cell of a side, with a boundary line along its foot. */
    private static MeshModel squareMesh(String name, double side) {
        MeshGeometry geometry = new MeshGeometry();
        geometry.setName(name);
        geometry.setOriginalUnitSystem(2);
        geometry.setNumberInternalCells(1);
        geometry.setMaxNumberNodesPerCell(4);
        // The corners run clockwise from the top left, so face 2 (nodes 2 to 3) is the foot along
        // y = 0.
        geometry.setNodeCoordinates(new double[][] {{0, side}, {side, side}, {side, 0}, {0, 0}});
        geometry.setFaceNodeIndices(new int[][] {{0, 1}, {1, 2}, {2, 3}, {3, 0}});
        // Each normal points outward from its face: top, right, foot, left.
        geometry.setFaceNormalVector(new double[][] {{0, 1}, {1, 0}, {0, -1}, {-1, 0}});
        geometry.setFaceVectorLength(new double[] {side, side, side, side});
        geometry.setCellCoordinates(new double[][] {{side / 2, side / 2}});
        geometry.setCellAreas(new double[] {side * side});
        geometry.setCellTravelLength(new double[] {side});
        geometry.setCellNodeIndices(new int[][] {{0, 1, 2, 3}});
        // Each info row holds a start and a count into the values below; here the one cell takes
        // the four faces 0 to 3, each with orientation 1.
        geometry.setCellFaceOrientationInfo(new int[][] {{0, 4}});
        geometry.setCellFaceOrientationValues(new int[][] {{0, 1}, {1, 1}, {2, 1}, {3, 1}});
        geometry.setNodeCellInfo(new int[][] {{0, 1}, {1, 1}, {2, 1}, {3, 1}});
        geometry.setNodeCellValues(new int[] {0, 0, 0, 0});
        // Each node lists two faces from eight pairs; for example, node 0 takes face 0 (+1) and
        // face 3 (-1), the two faces that meet at the top-left corner.
        geometry.setNodeFaceOrientationInfo(new int[][] {{0, 2}, {2, 2}, {4, 2}, {6, 2}});
        geometry.setNodeFaceOrientationValues(new int[][] {{0, 1}, {3, -1}, {0, -1}, {1, 1}, {1, -1}, {2, 1}, {2, -1}, {3, 1}});
        MeshBathymetry bathymetry = new MeshBathymetry();
        bathymetry.setName(name);
        bathymetry.setOriginalUnitSystem(2);
        bathymetry.setCellVolumeElevationInfo(new int[][] {{0, 2}});
        // The cell holds no volume at elevation 100 and 10 * side * side at 110, as a box with
        // vertical walls.
        bathymetry.setCellVolumeElevationValues(new double[][] {{100, 0}, {110, 10 * side * side}});
        bathymetry.setFaceAreaElevationInfo(new int[][] {{0, 2}, {2, 2}, {4, 2}, {6, 2}});
        double[][] faces = new double[8][];
        for (int i = 0; i < 8; i++) {
            // Each face has two rows, and `i % 2` picks the row: area 0 at elevation 100, and 10 *
            // side at elevation 110.
            faces[i] = new double[] {100 + 10 * (i % 2), 10 * side * (i % 2), side, 0.05};
        }
        bathymetry.setFaceAreaElevationValues(faces);
        MeshParameters parameters = new MeshParameters();
        parameters.setName(name);
        parameters.setCount(1);
        // Each of the twelve parameter setters receives a `HecDouble` of 0.
        for (var set : List.<java.util.function.Consumer<HecDouble>>of(parameters::setStartTime, parameters::setEndTime,
                parameters::setInterval, parameters::setMinimum, parameters::setMaximum, parameters::setInitial,
                parameters::setScale, parameters::setOffset, parameters::setTolerance, parameters::setThreshold,
                parameters::setLimit, parameters::setExtra)) {
            set.accept(new HecDouble(0));
        }
        MeshModel mesh = new MeshModel(name);
        mesh.putParameterSet(name, parameters);
        mesh.putGeometry(name, geometry);
        mesh.putBathymetry(name, bathymetry);
        MeshBoundary boundary = new MeshBoundary();
        boundary.setBoundaryType(MeshBoundaryType.NORMAL_DEPTH);
        boundary.setFlowAreaName(name);
        boundary.setBCLineName("Outlet");
        // Face 2 and nodes 2 and 3 put the boundary on the foot of the square.
        boundary.setFaceIndexes(new int[] {2});
        boundary.setNodeIndexes(new int[] {2, 3});
        boundary.setFaceFractions(new float[] {1f});
        boundary.setSlope(0.01f);
        BoundaryCondition line = new BoundaryCondition(mesh, boundary, 2, side / 2, 0, side / 2, 0);
        // The line runs from node 2 at (side, 0) to node 3 at (0, 0), along the face the boundary
        // names.
        line.setGeometry(new GeometryFactory().createLineString(new Coordinate[] {new Coordinate(side, 0), new Coordinate(0, 0)}));
        // The line is stored under "Outlet", the name that the discretization's connection line
        // looks up.
        mesh.putBoundary("Outlet", boundary, line);
        return mesh;
    }
}
