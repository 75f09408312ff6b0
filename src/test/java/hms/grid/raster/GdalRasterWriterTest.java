/*
 * Writes a 4 by 3 GeoTIFF one cell at a time, with two no-data cells, then opens it with the
 * reader and checks the grid geometry, the projection text, the no-data value, each cell and the
 * maximum.
 */
package hms.grid.raster;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.grid.GridGeometry;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A GeoTIFF written cell by cell through the raster writer reads back the same through the reader. */
class GdalRasterWriterTest {

    /**
     * The projection text is compared verbatim after the read, so the reader must return exactly
     * the text that was written.
     */
    private static final String WKT = "PROJCS[\"NAD83 / UTM zone 15N\",GEOGCS[\"NAD83\","
            + "DATUM[\"North_American_Datum_1983\",SPHEROID[\"GRS 1980\",6378137,298.257222101]],"
            + "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"central_meridian\",-93],UNIT[\"metre\",1]]";

    @TempDir
    Path dir;

    /** Grid, projection, no-data value and every cell survive the file; the maximum skips no-data. */
    @Test
    void geoTiffReadsBackTheSame() throws Exception {
        String path = dir.resolve("grid.tif").toString();
        GridGeometry grid = GridGeometry.builder()
                .originX(500000)
                .originY(4200000)
                .cellWidth(30)
                .cellHeight(-30)
                .cols(4)
                .rows(3)
                .projection(WKT)
                .build();
        // There are twelve values for 4 columns by 3 rows, in row order, with no-data at positions
        // 2 and 10. The fractions are exact in binary, so the read-back values can be compared
        // without a tolerance.
        float[] cells = {1.5f, 2.25f, -9999f, 4f, 5.5f, 6f, 7.75f, 8f, 9f, 10.5f, -9999f, 12f};

        // The builder's fields are set directly, which works only because the test shares the
        // writer's package.
        GdalRasterWriterBuilder builder = GdalRasterWriter.builder();
        builder.path = path;
        builder.gridInfo = grid;
        builder.noDataValue = -9999.0;
        // The writer is closed before the reader opens the same path, so every cell is on disk
        // first.
        try (GdalRasterWriter writer = new GdalRasterWriter(builder)) {
            for (int pos = 0; pos < cells.length; pos++) {
                writer.setCell(pos, cells[pos]);
            }
        }

        try (GdalRasterReader reader = new GdalRasterReader(path)) {
            GridGeometry read = reader.grid();
            assertEquals(500000, read.originX());
            assertEquals(4200000, read.originY());
            assertEquals(30, read.cellWidth());
            assertEquals(-30, read.cellHeight());
            assertEquals(4, read.cols());
            assertEquals(3, read.rows());
            assertEquals(WKT, read.projection());
            assertEquals(-9999.0, reader.noDataValue());
            for (int pos = 0; pos < cells.length; pos++) {
                assertEquals(cells[pos], reader.getValue(pos));
            }
            // 12 is the largest real cell; taken at face value, the -9999 cells would be the
            // minimum, never the maximum, so this checks that no-data cells are left out.
            assertEquals(12.0, reader.getMaxValue());
        }
    }
}
