package hms.gui.combo;

/**
 * SKELETON
 */
public class DirectionSelector extends hms.gui.widgets.SelectableComboBox<String> {

}
