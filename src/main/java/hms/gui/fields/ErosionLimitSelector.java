package hms.gui.fields;

/**
 * SKELETON
 */
public class ErosionLimitSelector extends hms.gui.widgets.SelectableComboBox<String> {

}
