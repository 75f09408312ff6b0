// Stand-in for GDAL's Java class org.gdal.ogr.FeatureDefn: the fields of a layer in the vector
// replacement.
package org.gdal.ogr;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered fields of a layer.
 */
public class FeatureDefn {

  private final List<FieldDefn> fields = new ArrayList<>();

  FeatureDefn() {
  }

  /** @return the number of fields */
  public int GetFieldCount() {
    return fields.size();
  }

  /**
   * @param index the 0-based field position
   * @return the field
   */
  public FieldDefn GetFieldDefn(int index) {
    return fields.get(index);
  }

  /**
   * @param name the field name, matched without regard to case
   * @return the field's position, or -1 when there is no such field
   */
  public int GetFieldIndex(String name) {
    for (int i = 0; i < fields.size(); i++) {
      if (fields.get(i).GetName().equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  /** Releases the definition; the layer keeps it. */
  public void delete() {
    // The layer owns its definition.
  }

  /** Appends a field. */
  void addField(FieldDefn field) {
    fields.add(field);
  }
}
