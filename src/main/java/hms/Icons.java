package hms;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

/**
 * The program's icons, by key. An icon is read from the image "/hms/icons/KEY.png" on the class
 * path; a key with no image gets a blank, transparent 16 by 16 placeholder, so every window still
 * builds. Each icon is loaded once.
 */
public final class Icons {

    /** Side of the placeholder image, in pixels. */
    private static final int PLACEHOLDER_SIZE = 16;

    /** The icons loaded so far. */
    private static final Map<String, ImageIcon> CACHE = new ConcurrentHashMap<>();

    private Icons() {
    }

    /**
     * @param key the icon's key
     * @return the icon, or a blank placeholder when there is no image for the key
     */
    public static ImageIcon getIcon(String key) {
        return CACHE.computeIfAbsent(key, Icons::load);
    }

    /**
     * Same as {@link #getIcon(String)}.
     *
     * @param key the icon's key
     * @return the icon
     */
    public static ImageIcon get(String key) {
        return getIcon(key);
    }

    /**
     * Same as {@link #getIcon(String)}.
     *
     * @param key the icon's key
     * @return the icon
     */
    public static ImageIcon getImageIcon(String key) {
        return getIcon(key);
    }

    /**
     * Same as {@link #getIcon(String)}.
     *
     * @param key the icon's key
     * @return the icon
     */
    public static ImageIcon imageIcon(String key) {
        return getIcon(key);
    }

    /**
     * @param key the icon's key
     * @return the icon's image, or a blank placeholder
     */
    private static ImageIcon load(String key) {
        URL url = Icons.class.getResource("/hms/icons/" + key + ".png");
        if (url != null) {
            return new ImageIcon(url);
        }
        return new ImageIcon(new BufferedImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, BufferedImage.TYPE_INT_ARGB));
    }
}
