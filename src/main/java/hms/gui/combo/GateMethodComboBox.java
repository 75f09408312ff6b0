package hms.gui.combo;

/**
 * SKELETON
 */
public class GateMethodComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
