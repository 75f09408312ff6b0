/*
 * Writes two square-cornered cells tagged with the subbasin name "Grid" to a layer of a file and
 * builds a basin whose "Grid" subbasin takes its gridded discretization from that file, beside a
 * subbasin with none. It then runs the layer export for the "discretization" layer and reads the
 * exported file back, checking the cell areas.
 */
package hms.basin.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.fileio.FeatureSet;
import hms.fileio.FeatureSource;
import hms.fileio.SpatialFeature;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.GriddedDiscretization;
import hms.model.project.ElementType;
import java.nio.file.Path;
import java.util.List;
import mil.army.usace.hec.vortex.geo.WktFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.io.WKTReader;

/** The map's discretization export writes the cells of the basin's discretized subbasins. */
class DiscretizationTaskTest {

    @TempDir
    Path dir;

    /** A gridded subbasin's cells are read from its cell file; a subbasin not discretized has none. */
    @Test
    void exportsTheCellsOfTheDiscretizedSubbasins() throws Exception {
        String utm = WktFactory.fromEpsg(26915);
        String cells = dir.resolve("Creek.sqlite").toString();
        WKTReader shapes = new WKTReader();
        // Both cells carry the name "Grid", the name of the discretized subbasin made below. Their
        // areas are 1000 × 1000 = 1,000,000 and 1000 × 500 = 500,000.
        List<SpatialFeature> grid = List.of(
                SpatialFeature.builder().setGeometry(shapes.read("POLYGON ((0 0, 1000 0, 1000 1000, 0 1000, 0 0))"))
                        .setAttributes(List.of(StringAttribute.of("subbasin", "Grid"))).build(),
                SpatialFeature.builder().setGeometry(shapes.read("POLYGON ((1000 0, 2000 0, 2000 500, 1000 500, 1000 0))"))
                        .setAttributes(List.of(StringAttribute.of("subbasin", "Grid"))).build());
        VectorFileWriter.builder().setPath(cells).setLayerName("discretization").build().write(FeatureSet.of(grid, utm));
        BasinModel basin = new BasinModel("Creek");
        // The basin gets the same coordinate system the cells were written in.
        basin.getNodeSource().setSpatialReference(utm);
        ((Subbasin) basin.createElement("Grid", ElementType.SUBBASIN)).setDiscretization(GriddedDiscretization.fromPath(cells));
        // This subbasin has no discretization, so the export should hold only the two cells of
        // "Grid".
        basin.createElement("Lumped", ElementType.SUBBASIN);
        String exported = dir.resolve("cells.shp").toString();

        LayerTask.builder().setBasin(basin).setLayerName("discretization").setDestination(exported).build().run();

        try (FeatureSource source = FeatureSource.builder().setPath(exported).build()) {
            // Sorting the areas keeps the check independent of the order the features are read in:
            // 500,000 comes before 1,000,000.
            assertEquals(List.of(500000.0, 1000000.0),
                    source.readFeatures().stream().map(cell -> cell.getGeometry().getArea()).sorted().toList());
        }
    }
}
