package hms.hdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Series rows, as the spatial results writer stores them, are written in batches and read back by row. */
class HdfFileTest {

    @TempDir
    Path dir;

    /**
     * A batch of rows lands at its place in the series, a reopened file keeps the series and its
     * attributes while the shape still fits, and a series of another shape is made anew.
     */
    @Test
    void seriesRowsReadBackAfterReopening() {
        String path = dir.resolve("results.hdf").toString();
        HdfFile file = new HdfFile(path, true);
        assertEquals(Boolean.TRUE, file.execute(() -> {
            HdfGroup subbasin = file.getGroup("Upper", file.getGroup("results", null));
            HdfDataset series = file.createSeries("SWE", 4, 3, subbasin, 2);
            series.setAttribute("units", "MM");
            series.writeRange(1, 2, series.getName(), new float[][] {{1, 2, 3}, {4, 5, 6}});
            return true;
        }));
        file.close();

        HdfFile reopened = new HdfFile(path, false);
        assertArrayEquals(new float[] {4, 5, 6}, reopened.execute(() ->
                reopened.getDataset("/results/Upper/SWE").readRow(2, "SWE")));
        assertArrayEquals(new float[] {0, 0, 0, 1, 2, 3}, reopened.execute(() ->
                reopened.getDataset("/results/Upper/SWE").readRange(0, 1, "SWE")));
        assertEquals("MM", reopened.execute(() -> reopened.createSeries("SWE", 4, 3,
                reopened.getGroup("Upper", reopened.getGroup("results", null)), 2).getAttribute("units")));
        assertFalse(reopened.execute(() -> reopened.createSeries("SWE", 5, 3,
                reopened.getGroup("Upper", reopened.getGroup("results", null)), 2).hasAttributes()));
        assertNull(reopened.execute(() -> reopened.getDataset("/results/Upper/SWE").readRow(9, "SWE")));
        reopened.close();
    }
}
