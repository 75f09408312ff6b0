package hms.map.layer;

import java.util.prefs.Preferences;

/**
 * How the map writes its text, such as the names of the elements. The settings keep their values
 * in the user's preferences, apart from the program settings' own file.
 */
public class MapAnnotationSettings {

    /** The font size used until the user sets one. */
    private static final int DEFAULT_FONT_SIZE = 11;

    private static final String FONT_SIZE = "annotationFontSize";

    private int fontSize = DEFAULT_FONT_SIZE;

    /**
     * Creates the settings with their defaults.
     */
    public MapAnnotationSettings() {
    }

    /**
     * @param source the settings copied
     */
    public MapAnnotationSettings(MapAnnotationSettings source) {
        this.fontSize = source.fontSize;
    }

    /**
     * @return the size, in points, of the map's text
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * Reads the values from the user's preferences; a value not stored keeps its default.
     */
    public void loadValues() {
        fontSize = node().getInt(FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    /**
     * Stores the values in the user's preferences.
     */
    public void saveValues() {
        node().putInt(FONT_SIZE, fontSize);
    }

    private static Preferences node() {
        return Preferences.userNodeForPackage(MapAnnotationSettings.class);
    }
}
