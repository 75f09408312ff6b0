/*
 * Stand-in (stubs/) for the DSS file migration library: finding the .dss files at a path.
 */
package mil.army.usace.hec.dss.migrator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * Finds .dss files.
 */
public final class DssFiles {

    private DssFiles() {
    }

    /**
     * Lists the .dss files at a path: the file itself when it is one, or every .dss file in a
     * folder and its subfolders, sorted by path.
     *
     * @param path a file or folder
     * @return the .dss files found; empty when the path is neither
     * @throws UncheckedIOException when a folder can't be read
     */
    public static List<Path> discover(Path path) {
        if (Files.isRegularFile(path)) {
            return isDss(path) ? List.of(path) : List.of();
        }
        if (!Files.isDirectory(path)) {
            return List.of();
        }
        try (Stream<Path> files = Files.walk(path)) {
            return files.filter(Files::isRegularFile)
                    .filter(DssFiles::isDss)
                    .sorted()
                    .toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return true when the file name ends in ".dss", in any case
     */
    static boolean isDss(Path file) {
        return file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".dss");
    }
}
