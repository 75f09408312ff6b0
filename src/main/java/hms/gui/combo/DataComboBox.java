package hms.gui.combo;

/**
 * SKELETON
 */
public class DataComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
