/*
 * Formats values as a quoted, comma-separated list with "or" before the last one; for example, a,
 * b, c gives "a", "b", or "c".
 */
package hms.util;

import java.util.Arrays;
import java.util.List;

public class QuotedList {

  public static String orList(String... values) {
    return joinAlternatives("or", values);
  }

  private static String joinAlternatives(String textToPlaceBeforeLast, String... values) {
    List<String> temp = Arrays.stream(values)
                              .map(value -> String.format("\"%s\"", value))
                              .toList();
    String delimiter = ", ";

    // At least one value is needed: with none, subList(0, -1) throws. A single value is returned
    // quoted, without "or".
    List<String> beforeLast = temp.subList(0, temp.size() - 1);
    String last = temp.get(temp.size() - 1);

    if (beforeLast.isEmpty()) {
      return last;
    }
    return String.join(delimiter, beforeLast) + delimiter + textToPlaceBeforeLast + " " + last;
  }





}
