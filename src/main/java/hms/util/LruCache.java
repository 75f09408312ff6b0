/*
 * A LinkedHashMap kept in access order, so reads and writes move an entry to the end. It evicts
 * the least recently used entry once its size exceeds capacity, handing that entry to a removal
 * listener first.
 */
package hms.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.logging.Logger;

/**
 * Least Recently Used cache.
 *
 */
public class LruCache<K,V> extends LinkedHashMap<K, V> {
    private static final Logger logger = Logger.getLogger(LruCache.class.getName());

    private final int capacity;
    private final transient BiConsumer<? super K,? super V> removalListener;

    public LruCache(int capacity, BiConsumer<? super K,? super V> removalListener) {
        // The third argument, true, selects access order; 16 and 0.75 are the initial capacity and
        // load factor.
        super(16, 0.75f, true);

        this.capacity = capacity;
        this.removalListener = removalListener;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
        // The map checks this after each insertion: with capacity 2, a third put makes the size 3,
        // so the eldest entry goes to the listener and is removed. A listener exception is logged
        // at FINEST, and the entry is still evicted.
        if (size() > capacity) {
            try {
                removalListener.accept(eldest.getKey(), eldest.getValue());
            } catch (Exception e) {
                logger.finest("Failed to remove the eldest entry");
                logger.finest(e.getMessage());
            }
            return true;
        }

        return false;
    }

}
