package hms.gui.combo;

/**
 * SKELETON
 */
public class StormTypeComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
