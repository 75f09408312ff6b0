package hms.gui.combo;

/**
 * SKELETON
 */
public class ComboBoxComponent extends hms.gui.widgets.SelectableComboBox<String> {

}
