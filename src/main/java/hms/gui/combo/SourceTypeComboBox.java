package hms.gui.combo;

/**
 * SKELETON
 */
public class SourceTypeComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
