package hms.gui.combo;

/**
 * SKELETON
 */
public class GridDataCombo extends hms.gui.widgets.SelectableComboBox<String> {

}
