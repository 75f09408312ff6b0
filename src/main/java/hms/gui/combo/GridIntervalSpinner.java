package hms.gui.combo;

/**
 * SKELETON
 */
public class GridIntervalSpinner extends hms.gui.widgets.SpinnerField {

}
