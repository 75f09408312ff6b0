// Stand-in for GDAL's Java class org.gdal.ogr.Feature: one feature of the vector replacement, with
// its id, geometry and field values.
package org.gdal.ogr;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;

/**
 * A feature: an id (-1 until set), a geometry and one value per field of its definition. Values
 * are held in the field's type; reading them as another type converts them.
 */
public class Feature {

  /** Significant digits of a real number read as text. */
  private static final MathContext TEXT_DIGITS = new MathContext(15);

  private final FeatureDefn definition;
  private long fid = -1;
  private Geometry geometry;
  private Object[] values;

  /**
   * @param definition the fields of the layer the feature is for
   */
  public Feature(FeatureDefn definition) {
    this.definition = definition;
    this.values = new Object[definition.GetFieldCount()];
  }

  /** @return the feature id, or -1 when none is set */
  public long GetFID() {
    return fid;
  }

  /**
   * @param fid the feature id
   * @return 0
   */
  public int SetFID(long fid) {
    this.fid = fid;
    return 0;
  }

  /** @return the feature's own geometry, or null when it has none */
  public Geometry GetGeometryRef() {
    return geometry;
  }

  /**
   * @param geometry the geometry, copied into the feature; null removes it
   * @return 0
   */
  public int SetGeometry(Geometry geometry) {
    this.geometry = geometry == null ? null : geometry.Clone();
    return 0;
  }

  /**
   * @param index the field position
   * @return the value as text; empty when unset
   */
  public String GetFieldAsString(int index) {
    Object value = value(index);
    if (value == null) {
      return "";
    }
    return value instanceof Double d ? formatReal(d) : value.toString();
  }

  /**
   * @param name the field name
   * @return the value as text; empty when unset or when there is no such field
   */
  public String GetFieldAsString(String name) {
    return GetFieldAsString(definition.GetFieldIndex(name));
  }

  /**
   * @param index the field position
   * @return the value as a 32-bit integer; 0 when unset or not a number
   */
  public int GetFieldAsInteger(int index) {
    return (int) GetFieldAsInteger64(index);
  }

  /**
   * @param index the field position
   * @return the value as a 64-bit integer; 0 when unset or not a number
   */
  public long GetFieldAsInteger64(int index) {
    Object value = value(index);
    if (value instanceof Number number) {
      return number.longValue();
    }
    return value == null ? 0 : (long) parse(value.toString());
  }

  /**
   * @param index the field position
   * @return the value as a real number; 0 when unset or not a number
   */
  public double GetFieldAsDouble(int index) {
    Object value = value(index);
    if (value instanceof Number number) {
      return number.doubleValue();
    }
    return value == null ? 0 : parse(value.toString());
  }

  /**
   * Sets a field; a name that the definition lacks is ignored.
   *
   * @param name the field name
   * @param value the value
   */
  public void SetField(String name, String value) {
    setValue(definition.GetFieldIndex(name), value);
  }

  /**
   * Sets a field; a name that the definition lacks is ignored.
   *
   * @param name the field name
   * @param value the value
   */
  public void SetField(String name, double value) {
    setValue(definition.GetFieldIndex(name), value);
  }

  /**
   * Sets a field; a name that the definition lacks is ignored.
   *
   * @param name the field name
   * @param value the value
   */
  public void SetField(String name, int value) {
    setValue(definition.GetFieldIndex(name), value);
  }

  /**
   * Sets a field; a name that the definition lacks is ignored.
   *
   * @param name the field name
   * @param value the value
   */
  public void SetField(String name, long value) {
    setValue(definition.GetFieldIndex(name), value);
  }

  /** Releases the feature. */
  public void delete() {
    // Nothing is held beyond the object itself.
  }

  /** @return the value in its field's type, or null when unset or out of range */
  Object value(int index) {
    return index >= 0 && index < values.length ? values[index] : null;
  }

  /** Stores a value converted to the type of the field at the index. */
  void setValue(int index, Object value) {
    if (index < 0 || index >= definition.GetFieldCount()) {
      return;
    }
    if (index >= values.length) {
      // Fields created on the layer after this feature was made.
      values = Arrays.copyOf(values, definition.GetFieldCount());
    }
    values[index] = convert(value, definition.GetFieldDefn(index).GetFieldType());
  }

  /** @return a copy of this feature for the given definition and id */
  Feature copy(FeatureDefn target, long id) {
    Feature copy = new Feature(target);
    copy.fid = id;
    copy.geometry = geometry == null ? null : geometry.Clone();
    for (int i = 0; i < Math.min(values.length, target.GetFieldCount()); i++) {
      copy.values[i] = values[i];
    }
    return copy;
  }

  /** A value converted to the Java type that holds a field type. */
  private static Object convert(Object value, int type) {
    if (value == null) {
      return null;
    }
    return switch (type) {
      case ogr.OFTInteger -> value instanceof Number n ? n.intValue() : (int) parse(value.toString());
      case ogr.OFTInteger64 -> value instanceof Number n ? n.longValue() : (long) parse(value.toString());
      case ogr.OFTReal -> value instanceof Number n ? n.doubleValue() : parse(value.toString());
      default -> value instanceof Double d ? formatReal(d) : value.toString();
    };
  }

  /** A real number as text, with at most 15 significant digits. */
  private static String formatReal(double value) {
    return Double.isFinite(value)
        ? new BigDecimal(value).round(TEXT_DIGITS).stripTrailingZeros().toPlainString()
        : Double.toString(value);
  }

  /** Reads a number from text, 0 when the text is not one. */
  private static double parse(String text) {
    try {
      return Double.parseDouble(text.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
