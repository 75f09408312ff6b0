package hms.gui.combo;

/**
 * SKELETON
 */
public class MeltPatternSelector extends hms.gui.widgets.SelectableComboBox<String> {

}
