package hms.gui.combo;

/**
 * SKELETON
 */
public class InitialMethodComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
