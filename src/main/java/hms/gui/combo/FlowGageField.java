package hms.gui.combo;

/**
 * SKELETON
 */
public class FlowGageField extends hms.gui.widgets.SelectableComboBox<String> {

}
