package hms.gui.combo;

/**
 * SKELETON
 */
public class OptionCombo extends hms.gui.widgets.SelectableComboBox<String> {

}
