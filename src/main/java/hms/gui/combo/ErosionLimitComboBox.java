package hms.gui.combo;

/**
 * SKELETON
 */
public class ErosionLimitComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
