package hms.gui.combo;

/**
 * SKELETON
 */
public class GridCombo extends hms.gui.widgets.SelectableComboBox<String> {

}
