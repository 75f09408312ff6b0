package hms.gui.combo;

/**
 * SKELETON
 */
public class EntryTypeCombo extends hms.gui.widgets.SelectableComboBox<String> {

}
