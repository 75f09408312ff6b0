package hms.gui.combo;

/**
 * SKELETON
 */
public class FunctionSelector extends hms.gui.widgets.SelectableComboBox<String> {

}
