/*
 * Checks that a gridded discretization whose file has no cells reports an unknown (NaN) cell size
 * without logging anything. Once a cell layer is written to that path, it reports the size. Both
 * queries go to the same object, so the size is read from the file at query time rather than fixed
 * when the object is made. A handler on the class-named logger collects records only during the
 * first query.
 */
package hms.model.basin.discretization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.fileio.FeatureSet;
import hms.fileio.SpatialFeature;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import mil.army.usace.hec.vortex.geo.WktFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.io.WKTReader;

/** A gridded discretization reads its grid from the cells of its file. */
class GriddedDiscretizationTest {

    @TempDir
    Path dir;

    /**
     * The basin's default file, holding no cells yet, leaves the grid unknown with nothing logged;
     * once its cells are written the grid is read.
     */
    @Test
    void aFileWithoutCellsLeavesTheGridUnknownUntilItsCellsAreWritten() throws Exception {
        // Nothing exists at this path yet in the fresh temporary directory.
        String file = dir.resolve("Basin.sqlite").toString();
        GriddedDiscretization grid = GriddedDiscretization.fromPath(file);
        List<LogRecord> logged = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger logger = Logger.getLogger(GriddedDiscretization.class.getName());
        logger.addHandler(handler);
        try {
            assertTrue(Double.isNaN(grid.getCellSize()));
        } finally {
            // Removed in finally so the handler cannot outlive the test on the shared logger, even
            // if the assertion fails.
            logger.removeHandler(handler);
        }
        assertEquals(List.of(), logged);

        // One square cell 500 units on a side; the expected size of 500 is that side, from x 0 to
        // 500.
        SpatialFeature cell = SpatialFeature.builder()
                .setGeometry(new WKTReader().read("POLYGON ((0 0, 500 0, 500 500, 0 500, 0 0))"))
                .setAttributes(List.of(StringAttribute.of("subbasin", "Grid"))).build();
        VectorFileWriter.builder().setPath(file).setLayerName("discretization").build()
                .write(FeatureSet.of(List.of(cell), WktFactory.fromEpsg(26915)));
        assertEquals(500.0, grid.getCellSize(), 1e-9);
    }
}
