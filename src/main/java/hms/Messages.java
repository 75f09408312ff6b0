package hms;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's user-visible texts, looked up by key in the resource bundle "hms.messages".
 * Numbered program messages are kept there under their number. A key with no text comes back as
 * the key itself, so a screen still shows which text belongs where; a number with no text comes
 * back empty, and ErrorProcessor then shows the number with the message's arguments.
 */
public final class Messages {

    /** Base name of the resource bundle. */
    private static final String BUNDLE_NAME = "hms.messages";

    /** The bundle, or null when the program ships none. */
    private static final ResourceBundle BUNDLE = loadBundle();

    private Messages() {
    }

    /**
     * @return the bundle, or null when it cannot be found
     */
    private static ResourceBundle loadBundle() {
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME);
        } catch (MissingResourceException ex) {
            return null;
        }
    }

    /**
     * @param key the text's key
     * @return the text, or null when the bundle has none for the key
     */
    private static String find(String key) {
        if (BUNDLE == null || key == null) {
            return null;
        }
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException ex) {
            return null;
        }
    }

    /**
     * Looks up a text.
     *
     * @param key the text's key
     * @return the text, or the key itself when there is none
     */
    public static String getString(String key) {
        String text = find(key);
        return text != null ? text : key;
    }

    /**
     * Same as {@link #getString(String)}.
     *
     * @param key the text's key
     * @return the text, or the key itself when there is none
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Same as {@link #getString(String)}.
     *
     * @param key the text's key
     * @return the text, or the key itself when there is none
     */
    public static String getText(String key) {
        return getString(key);
    }

    /**
     * Same as {@link #getString(String)}.
     *
     * @param key the text's key
     * @return the text, or the key itself when there is none
     */
    public static String getMessage(String key) {
        return getString(key);
    }

    /**
     * Same as {@link #getString(String)}.
     *
     * @param key the text's key
     * @return the text, or the key itself when there is none
     */
    public static String lookup(String key) {
        return getString(key);
    }

    /**
     * Same as {@link #getString(String)}.
     *
     * @param key the text's key
     * @return the text, or the key itself when there is none
     */
    public static String localize(String key) {
        return getString(key);
    }

    /**
     * Looks up the text of a numbered program message. The text may hold MessageFormat
     * placeholders for the message's arguments.
     *
     * @param messageId the message number
     * @return the text, or an empty string when there is none
     */
    public static String getMessage(int messageId) {
        String text = find(String.valueOf(messageId));
        return text != null ? text : "";
    }
}
