package hms.geo.raster.io;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The terrain wizard's check of a file: a file whose name only looks like a raster's is refused,
 * so the wizard shows its own message instead of failing later.
 */
class RasterFileInspectorTest {

    @TempDir
    Path dir;

    @Test
    void textFileNamedAsRasterIsRefused() throws Exception {
        Path file = Files.writeString(dir.resolve("relief.tif"), "not a raster");
        assertFalse(RasterFileInspector.isSupported(file.toString()));
    }
}
