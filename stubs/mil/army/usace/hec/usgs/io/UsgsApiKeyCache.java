/*
 * Stand-in (stubs/) for the USGS water-data client library: the API key that is kept for the
 * user between sessions.
 */
package mil.army.usace.hec.usgs.io;

import java.util.prefs.Preferences;

/**
 * Keeps the user's API key for the USGS water-data service in the user's preferences, so that it
 * need not be typed again in a later session.
 */
public final class UsgsApiKeyCache {

    private static final String KEY = "apiKey";

    private UsgsApiKeyCache() {
    }

    private static Preferences node() {
        return Preferences.userNodeForPackage(UsgsApiKeyCache.class);
    }

    /**
     * @return the kept key, or null when none is kept
     */
    public static String load() {
        String key = node().get(KEY, null);
        return key == null || key.isBlank() ? null : key;
    }

    /**
     * Forgets the kept key.
     */
    public static void clear() {
        node().remove(KEY);
    }
}
