package hms.gui.combo;

/**
 * SKELETON
 */
public class GridComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
