// Stand-in for GDAL's Java class org.gdal.osr.SpatialReference: keeps a coordinate system as WKT
// and gives it back, plain or indented, for the raster and vector replacements.
package org.gdal.osr;

/**
 * A coordinate system held as its WKT text. No reprojection or lookup of codes is done.
 */
public class SpatialReference {

  /** Error code of text that is not WKT. */
  private static final int CORRUPT_DATA = 5;

  private String wkt = "";

  /** Creates an empty spatial reference. */
  public SpatialReference() {
  }

  /**
   * @param wkt coordinate system WKT, such as PROJCS[...] or GEOGCRS[...]
   * @return 0, or 5 when the text is not WKT, which leaves the reference as it was
   */
  public int ImportFromWkt(String wkt) {
    String text = wkt == null ? "" : wkt.strip();
    if (!text.matches("(?s)[A-Za-z_0-9]+\\s*\\[.*\\]")) {
      return CORRUPT_DATA;
    }
    this.wkt = text;
    return 0;
  }

  /** @return the WKT on one line; empty when nothing was imported */
  public String ExportToWkt() {
    return wkt;
  }

  /**
   * @return the WKT with each nested element on a line of its own, indented four spaces per level
   */
  public String ExportToPrettyWkt() {
    StringBuilder pretty = new StringBuilder();
    int depth = 0;
    boolean quoted = false;
    for (int i = 0; i < wkt.length(); i++) {
      char c = wkt.charAt(i);
      if (c == '"') {
        quoted = !quoted;
      } else if (!quoted && c == '[') {
        depth++;
      } else if (!quoted && c == ']') {
        depth--;
      } else if (!quoted && c == ',' && elementStart(i + 1) > 0) {
        pretty.append(",\n").append("    ".repeat(depth));
        i = elementStart(i + 1) - 1;
        continue;
      }
      pretty.append(c);
    }
    return pretty.toString();
  }

  /** Releases the reference. */
  public void delete() {
    // Nothing is held beyond the object itself.
  }

  /**
   * @return the position of a keyword followed by '[' that starts at the position after any
   *     spaces, or -1 when none does
   */
  private int elementStart(int from) {
    int i = from;
    while (i < wkt.length() && Character.isWhitespace(wkt.charAt(i))) {
      i++;
    }
    int start = i;
    while (i < wkt.length() && (Character.isLetterOrDigit(wkt.charAt(i)) || wkt.charAt(i) == '_')) {
      i++;
    }
    return i > start && i < wkt.length() && wkt.charAt(i) == '[' ? start : -1;
  }
}
