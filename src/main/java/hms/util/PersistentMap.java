package hms.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.logging.Logger;

import org.h2.mvstore.MVStore;

/**
 * Map backed by an H2 MVStore, held in memory when no file is given, optionally deleting its
 * file when closed.
 */
public final class PersistentMap<K extends Serializable, V extends Serializable> implements Closeable {
    private static final Logger log = Logger.getLogger(PersistentMap.class.getName());

    private final MVStore store;
    private final Map<K, V> map;

    private final Path file;
    private final boolean deleteOnClose;

    private PersistentMap(Path file, boolean deleteOnClose) {
        this.file = file;
        this.deleteOnClose = deleteOnClose;

        // No file means an in-memory store whose contents end at close; otherwise the file is
        // opened, or created, as an MVStore.
        this.store = file == null ? new MVStore.Builder().open() : MVStore.open(file.toString());
        // All entries live in the one map named "default", so reopening the same file after a
        // close sees the earlier entries.
        this.map = this.store.openMap("default");
    }

    public static <K extends Serializable, V extends Serializable> PersistentMap<K, V> open2(Path f, boolean deleteOnClose) {
        return new PersistentMap<>(f, deleteOnClose);
    }

    /**
     * Returns the value to which the specified key is mapped,
     * or {@code defaultValue} if this map contains no mapping
     * for the key.
     */
    public V get(K key, V defaultValue) {
        return map.getOrDefault(key, defaultValue);
    }

    public void putAll(Map<K, V> updateMap) {
        map.putAll(updateMap);
    }

    @Override
    public void close() {
        store.close();
        // Delete only after the store is closed, so the file is no longer held open. A failed
        // delete is logged, not thrown.
        if (deleteOnClose && file != null) {
            try {
                Files.deleteIfExists(file);
            } catch (IOException e) {
                log.warning(e::getMessage);
            }
        }
    }
}
