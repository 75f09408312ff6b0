package hms.model.data.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid2.EntryType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A grid checks itself with the grid validators, as a compute's checks ask it to: an ASCII grid
 * whose file is there passes, one whose file is missing is refused with the missing-file message.
 */
class GridValidationTest {

    @TempDir
    Path dir;

    @Test
    void asciiGridPassesWhileItsFileIsThere() throws IOException {
        Path file = dir.resolve("depth.asc");
        Files.writeString(file, "ncols 1\nnrows 1\nxllcorner 0\nyllcorner 0\ncellsize 1\nNODATA_value -9999\n50\n");
        DataReference grid = DataReference.create("Depth", DataType.PRECIPITATION_FREQUENCY);
        grid.setSource(RecordLocation.of(EntryType.ASCII, file.toString(), ""));
        assertTrue(grid.validate().isEmpty());

        Files.delete(file);
        List<String> errors = List.copyOf(grid.validate());
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).startsWith("ERROR 19918:"), errors.get(0));
    }
}
