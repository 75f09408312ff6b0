package hms.gui.results.output;

import hec.heclib.dss.HecDssCatalog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches the paths read from HEC-DSS catalogs by file name. A file's catalog
 * is read again when its last modified time changes.
 */
public enum DssCatalogCache {
    /**
     * Single shared instance for all callers.
     */
    INSTANCE;
    private final Map<String, Set<String>> catalogCache = new ConcurrentHashMap<>();
    private final Map<String, Instant> lastModifiedTimeCache = new ConcurrentHashMap<>();

    /**
     * Get the catalog entries in uppercase only for a DSS file given its full path.
     *
     * @param fileName path of the DSS file
     * @return a Set of uppercase paths with the D part left empty
     */
    public Set<String> getCatalogPaths(final String fileName) {
        Path dssFile = Path.of(fileName);

        if (!Files.isRegularFile(dssFile) || Files.notExists(dssFile)) {
            return Collections.emptySet(); //not an existing regular file
        }

        try {
            Instant lastModifiedBytes = Files.getLastModifiedTime(dssFile).toInstant();

            // Instant.MIN never equals a real file time, so the first request for a name always
            // reads the file. The key is the name as given, so two spellings of one path are
            // cached separately.
            if (!lastModifiedBytes.equals(lastModifiedTimeCache.getOrDefault(fileName, Instant.MIN))) {
                Set<String> catalog = readCatalog(fileName);
                lastModifiedTimeCache.put(fileName, lastModifiedBytes);
                catalogCache.put(fileName, catalog);
                // Callers get the cached set itself, so any changes they make persist in the
                // cache.
                return catalog;
            } else {
                //unchanged since the last read, reuse the cached paths
                return catalogCache.get(fileName);
            }
        } catch (IOException e) {
            //the modified time could not be read
            return Collections.emptySet();
        }
    }

    private static Set<String> readCatalog(String fileName) {
        HecDssCatalog hecDssCatalog = new HecDssCatalog(fileName);
        String[] catalogPaths = hecDssCatalog.getCatalog(false, null);
        hecDssCatalog.done(); //release the catalog
        Set<String> cachedPaths = new HashSet<>();
        for (String path : catalogPaths) {
            // The limit of 8 splits "/A/B/C/D/E/F/" into ["", A, B, C, D, E, F, ""]: index 4 is D
            // and index 5 is E. A path with fewer than six parts throws.
            String[] parts = path.split("/", 8);
            parts[4] = ""; //D part cleared
            parts[5] = parts[5].replace("Minute", "MIN"); //normalize the interval name
            // replace runs before uppercasing, so only the exact case "Minute" is shortened:
            // "/A/B/C/D/15Minute/F/" becomes "/A/B/C//15MIN/F/".
            cachedPaths.add(String.join("/", parts).toUpperCase());
        }
        return cachedPaths;
    }

    /**
     * The next call rereads every file.
     */
    public void clearCache() {
        catalogCache.clear();
        lastModifiedTimeCache.clear();
    }
}
