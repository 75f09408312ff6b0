// Stand-in for GDAL's Java class org.gdal.ogr.FieldDefn: the name and type of an attribute field in
// the vector replacement.
package org.gdal.ogr;

/**
 * The name and type of a field, with the text width and decimals that a dBASE table gives it.
 */
public class FieldDefn {

  private final String name;
  private final int type;

  /** Characters a dBASE table gives the field. */
  final int width;

  /** Decimals a dBASE table gives the field. */
  final int precision;

  /**
   * @param name the field name
   * @param type {@link ogr#OFTString}, {@link ogr#OFTInteger}, {@link ogr#OFTInteger64} or
   *     {@link ogr#OFTReal}
   */
  public FieldDefn(String name, int type) {
    this(name, type, switch (type) {
      case ogr.OFTInteger -> 9;
      case ogr.OFTInteger64 -> 18;
      case ogr.OFTReal -> 24;
      default -> 80;
    }, type == ogr.OFTReal ? 15 : 0);
  }

  /** A field with the width and decimals that a dBASE table gives it. */
  FieldDefn(String name, int type, int width, int precision) {
    this.name = name;
    this.type = type;
    this.width = width;
    this.precision = precision;
  }

  /** @return the field name */
  public String GetName() {
    return name;
  }

  /** @return the field type */
  public int GetFieldType() {
    return type;
  }

  /** Releases the definition. */
  public void delete() {
    // Nothing is held beyond the object itself.
  }
}
