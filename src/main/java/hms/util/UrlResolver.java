package hms.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a URL template from the message texts: each "${name}" in it is replaced by the system
 * property of that name, or else by the environment variable of that name, so that a setting
 * can point a download at another server. A placeholder with neither is left as it is.
 */
public class UrlResolver {

    /** A placeholder: "${" name "}". */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    /** The template. */
    private final String template;

    /**
     * @param template the URL template, may be null
     */
    public UrlResolver(String template) {
        this.template = template == null ? "" : template;
    }

    /**
     * @return the URL with its placeholders replaced
     */
    public String resolve() {
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String name = matcher.group(1);
            String value = System.getProperty(name, System.getenv(name));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
