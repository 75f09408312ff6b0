/*
 * Holds one key: value line of a parameter file, along with a done flag that the loaders set once
 * some step has consumed it. parse splits a raw line at its first colon and normalizes the key.
 * matchValue lets a caller take a value only once.
 */
package hms.util;

import java.util.List;

public class ParameterLine {
  public String key;

  public String value;

  public boolean done;
  /**
   * Trimmed lines starting with these characters are comments.
   */
  private static final List<String> SKIP_PREFIXES = List.of("*", "#");

  private ParameterLine(String key, String value) {
    this.key = key;
    this.value = value;
    this.done = false;
  }

  public static ParameterLine of(String key, String value) {
    return new ParameterLine(key, value);
  }

  public static ParameterLine parse(final String datalineInput, boolean keepCase, boolean editForDssKey) {
    // For example, "  Start Date : 1 Jan" gives key "startdate" when case is not kept, and value
    // "1 Jan". "Time: 12:00" splits at the first colon only, giving value "12:00".
    if (isValidLine(datalineInput)) {
      int colonPosition = datalineInput.indexOf(':');
      String keyInput = datalineInput.substring(0, colonPosition);
      String valueInput = datalineInput.substring(colonPosition + 1);

      String key = normalizeKey(keyInput, keepCase, editForDssKey);
      String value = valueInput.trim();

      return new ParameterLine(key, value);
    }
    // Comment lines and lines with no colon become an empty key and value, which applyHeader marks
    // done without reporting.
    return new ParameterLine("","");
  }


  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public boolean isDone() {
    return done;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setDone(boolean done) {
    this.done = done;
  }

  public String matchValue(String aKey) {
    // Returns the value if this line is not yet done, its key matches aKey and the value is not blank; marks the line done
    if (!done && key != null && key.equalsIgnoreCase(aKey) &&
            value != null && !value.isEmpty()) {
      setDone(true);
      return value;
    }

    return null;
  }

  private static String normalizeKey(String key, boolean keepCase, boolean editForDssKey) {
    // Every whitespace character is removed, including spaces inside the key, before case folding.
    String temp = key.replaceAll("\\s", "");
    if (!keepCase) {
      temp = temp.toLowerCase();
    }
    if (editForDssKey) {
      temp = StringUtil.normalize(temp);
    }
    return temp;
  }

  private static boolean isValidLine(final String line) {
    final String trimmedLine = line.trim();
    final boolean isSkipLine = SKIP_PREFIXES.stream().anyMatch(trimmedLine::startsWith);
    // The colon is looked for in the untrimmed line; trimming only affects the comment check.
    final boolean hasColon = line.contains(":");

    return !isSkipLine && hasColon;
  }
}
