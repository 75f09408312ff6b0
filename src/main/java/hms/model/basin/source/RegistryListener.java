/*
 * Base observer that registers itself with a SourceRegistry when built; subclasses override
 * onChange, and detach unregisters it once.
 */
package hms.model.basin.source;

public class RegistryListener {
    protected SourceRegistry manager;

    public RegistryListener(SourceRegistry manager) {
        this.manager = manager;
        this.manager.addListener(this);
    }

    public void detach() {
        if (manager != null) {
            manager.removeListener(this);
            manager = null;
        }
    }

    public void onChange() {
    }
}
