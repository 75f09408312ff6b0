package hms.gui.combo;

/**
 * SKELETON
 */
public class ModelConfigCombo extends hms.gui.widgets.SelectableComboBox<String> {

}
