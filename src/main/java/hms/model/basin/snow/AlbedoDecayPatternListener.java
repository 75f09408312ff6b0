package hms.model.basin.snow;

/**
 * Hears of changes to an albedo decay pattern. It registers with the pattern on construction.
 */
public class AlbedoDecayPatternListener {

    private final AlbedoDecayPattern pattern;

    /**
     * @param pattern the pattern to listen to
     */
    public AlbedoDecayPatternListener(AlbedoDecayPattern pattern) {
        this.pattern = pattern;
        pattern.addListener(this);
    }

    /**
     * Stops listening.
     */
    public void release() {
        pattern.removeListener(this);
    }

    /**
     * Called when the pattern's name changed; does nothing here.
     *
     * @param name the new name
     */
    public void onPatternChanged(String name) { }
}
