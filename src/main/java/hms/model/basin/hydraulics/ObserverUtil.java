package hms.model.basin.hydraulics;

/**
 * Helpers for the editors that hold structure observers.
 */
public final class ObserverUtil {

    private ObserverUtil() {
    }

    /**
     * Detaches an observer from its structure.
     *
     * @param observer the observer
     */
    public static void detach(StructureObserver observer) {
        observer.detach();
    }
}
