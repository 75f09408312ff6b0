package hms.model.basin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The basin models that the current runs share, by name. A run that uses the shared models clears
 * them when it is done.
 */
public final class BasinRegistry {

    private static final BasinRegistry INSTANCE = new BasinRegistry();

    private final Map<String, BasinModel> models = new LinkedHashMap<>();

    private BasinRegistry() {
    }

    /** @return the shared registry */
    public static BasinRegistry getInstance() { return INSTANCE; }

    /** @param model a model to share */
    public synchronized void register(BasinModel model) { models.put(model.name(), model); }

    /** @return the shared model of the name, or null */
    public synchronized BasinModel get(String name) { return models.get(name); }

    /** Drops every shared model. */
    public synchronized void clear() { models.clear(); }
}
