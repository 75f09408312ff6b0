package hms.gui.k.editors;

import hms.gui.element.editors.ParameterRow;
import hms.model.basin.transform.SGraphTransform;

/**
 * The row of a subbasin with the S-graph transform of Maricopa County in a global parameter
 * table: its parameters, as text, held until the table is applied. A wizard sets them in the
 * order the transform lists them; values beyond its parameters are not held.
 */
public class TransformRow extends ParameterRow {

  /**
   * @param transform the subbasin's transform
   */
  public TransformRow(SGraphTransform transform) {
    super(transform.getOwnerElement());
    bindAll(transform.getParameters());
  }

  /** @param value the first parameter */
  public void setValue1(String value) {
    setNth(0, value);
  }

  /** @param value the second parameter */
  public void setValue2(String value) {
    setNth(1, value);
  }

  /** @param value the third parameter */
  public void setValue3(String value) {
    setNth(2, value);
  }

  /** @param value the fourth parameter */
  public void setValue4(String value) {
    setNth(3, value);
  }

  /** @param value the fifth parameter */
  public void setValue5(String value) {
    setNth(4, value);
  }

  /** @param value the sixth parameter */
  public void setValue6(String value) {
    setNth(5, value);
  }
}
