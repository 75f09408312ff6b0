/*
 * Stand-in (stubs/) for the USGS water-data client library: the local check of an API key's
 * form before it is sent.
 */
package mil.army.usace.hec.usgs.io;

import java.util.regex.Pattern;

/**
 * Checks that a text has the form of a key for the USGS water-data service. The service hands
 * out keys of 40 letters and digits; only the service itself can tell whether a key is live.
 */
public final class UsgsApiKeyValidator {

    private static final Pattern KEY_FORM = Pattern.compile("[A-Za-z0-9]{40}");

    private UsgsApiKeyValidator() {
    }

    /**
     * @param apiKey the key text, or null
     * @return true when the text has the form of a key
     */
    public static boolean isValid(String apiKey) {
        return apiKey != null && KEY_FORM.matcher(apiKey).matches();
    }
}
