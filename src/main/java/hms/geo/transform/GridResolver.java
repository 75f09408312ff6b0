package hms.geo.transform;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one {@link CoordinateTransformer} for each pair of coordinate systems asked for, so that
 * repeated moves between the same systems read their definitions once.
 */
public class GridResolver {

    private final Map<String, CoordinateTransformer> transforms = new HashMap<>();

    /**
     * @param source the system geometries are in
     * @param target the system they are moved into
     * @return the transformer between the two, made on first use
     */
    public synchronized CoordinateTransformer getTransform(String source, String target) {
        return transforms.computeIfAbsent(source + "\u0000" + target,
                k -> CoordinateTransformer.builder().source(source).target(target).build());
    }

    /**
     * Forgets the transformers made so far.
     */
    public synchronized void clear() {
        transforms.values().forEach(CoordinateTransformer::close);
        transforms.clear();
    }

    /**
     * Releases the transformers, as {@link #clear()}.
     */
    public void close() {
        clear();
    }

    /**
     * Releases the transformers, as {@link #clear()}.
     */
    public void dispose() {
        clear();
    }
}
