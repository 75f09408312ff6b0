package hms.gui.element;

/**
 * Which elements a report panel lists, as chosen in its show combo.
 */
public enum SelectionMode {

  /** Every element of the panel's kind. */
  ALL_ELEMENTS,

  /** The elements that were selected when the panel opened. */
  INITIAL_SELECTION,

  /** The elements of one zone. */
  ZONE,

  /** The elements upstream of one computation point. */
  COMPUTATION_POINT
}
