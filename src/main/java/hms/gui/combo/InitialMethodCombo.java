package hms.gui.combo;

/**
 * SKELETON
 */
public class InitialMethodCombo extends hms.gui.widgets.SelectableComboBox<String> {

}
