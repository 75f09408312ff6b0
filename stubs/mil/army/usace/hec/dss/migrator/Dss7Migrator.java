/*
 * Stand-in (stubs/) for the DSS file migration library: brings .dss files of an older version to
 * the current one. It works through the project's .dss store (hec.heclib.dss), which tells each
 * file's version; a file of an older version has its records copied into a new file of the
 * current version, which then takes the old file's place.
 */
package mil.army.usace.hec.dss.migrator;

import hec.heclib.dss.HecDSSUtilities;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Migrates .dss files to the current version.
 */
public final class Dss7Migrator {

    /** The version that migrated files get. */
    static final int CURRENT_VERSION = 7;

    private Dss7Migrator() {
    }

    /**
     * @return a migrator
     */
    public static Dss7Migrator create() {
        return new Dss7Migrator();
    }

    /**
     * Keeps the .dss files that are of an older version, in the order given and each once.
     *
     * @param files the files to look at
     * @return the files that need migrating
     */
    public List<Path> filterVersion6(List<Path> files) {
        List<Path> older = new ArrayList<>();
        for (Path file : files) {
            int version = versionOf(file);
            if (version > 0 && version < CURRENT_VERSION && !older.contains(file)) {
                older.add(file);
            }
        }
        return older;
    }

    /**
     * Migrates the files one after the other, telling the listener before and after each.
     *
     * @param files    the files to migrate
     * @param listener told of each file, or null
     * @return each file's result, in the order given
     */
    public Map<Path, MigrationResult> migrateBatch(List<Path> files, BatchProgressListener listener) {
        Map<Path, MigrationResult> results = new LinkedHashMap<>();
        int total = files.size();
        int current = 0;
        for (Path file : files) {
            current++;
            if (listener != null) {
                listener.onFileStart(current, total, file);
            }
            MigrationResult result = migrate(file);
            results.put(file, result);
            if (listener != null) {
                listener.onFileComplete(current, total, file, result);
            }
        }
        return results;
    }

    /**
     * Migrates one file. A current file is left as it is; an older one has all its records copied
     * into a new current file beside it, which then replaces it. On failure the file is left as
     * it was.
     *
     * @param file the file
     * @return how it ended
     */
    public MigrationResult migrate(Path file) {
        if (!Files.isRegularFile(file)) {
            return MigrationResult.of(MigrationStatus.FAILED, "File not found: " + file);
        }
        int version = versionOf(file);
        if (version <= 0) {
            return MigrationResult.of(MigrationStatus.FAILED, "Not a DSS file: " + file);
        }
        if (version >= CURRENT_VERSION) {
            return MigrationResult.of(MigrationStatus.ALREADY_UP_TO_DATE, "Version " + version);
        }
        Path target = file.resolveSibling(file.getFileName() + ".migrating.dss");
        try {
            Files.deleteIfExists(target);
            int copied = copyRecords(file, target);
            if (copied < 0) {
                Files.deleteIfExists(target);
                return MigrationResult.of(MigrationStatus.FAILED, "Records could not be copied from " + file);
            }
            Files.move(target, file, StandardCopyOption.REPLACE_EXISTING);
            return MigrationResult.of(MigrationStatus.MIGRATED,
                    copied + " records copied from version " + version + " to version " + CURRENT_VERSION);
        } catch (IOException e) {
            return MigrationResult.of(MigrationStatus.FAILED, e.toString());
        }
    }

    /**
     * @return the file's version as the store reads it, or 0 when the store can't open it
     */
    private static int versionOf(Path file) {
        if (!Files.isRegularFile(file) || !DssFiles.isDss(file)) {
            return 0;
        }
        HecDSSUtilities dss = new HecDSSUtilities();
        try {
            // true: open an existing file only, never create one
            if (dss.setDSSFileName(file.toString(), true) != 0) {
                return 0;
            }
            return dss.getDssFileVersion();
        } finally {
            dss.close();
        }
    }

    /**
     * Copies every record of one file into a new file.
     *
     * @return the number of records copied, or -1 when not all of them were
     */
    private static int copyRecords(Path from, Path to) {
        HecDSSUtilities source = new HecDSSUtilities();
        HecDSSUtilities target = new HecDSSUtilities();
        try {
            if (source.setDSSFileName(from.toString(), true) != 0
                    || target.setDSSFileName(to.toString(), false) != 0) {
                return -1;
            }
            String[] catalog = source.getCatalog(false, null);
            if (catalog == null || catalog.length == 0) {
                return 0;
            }
            Vector<String> pathnames = new Vector<>(List.of(catalog));
            int copied = source.copyRecordsFrom(target, pathnames);
            return copied == pathnames.size() ? copied : -1;
        } finally {
            source.close();
            target.close();
        }
    }
}
