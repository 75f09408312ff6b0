package hms.gui.combo;

/**
 * SKELETON
 */
public class DryMeltMethodBox extends hms.gui.widgets.SelectableComboBox<String> {

}
