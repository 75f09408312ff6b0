package hms.gui.fields;

/**
 * SKELETON
 */
public class DepositionLimitSelector extends hms.gui.widgets.SelectableComboBox<String> {

}
