package hms.gui.combo;

/**
 * SKELETON
 */
public class DepositionLimitComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
