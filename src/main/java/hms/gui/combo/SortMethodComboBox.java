package hms.gui.combo;

/**
 * SKELETON
 */
public class SortMethodComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
