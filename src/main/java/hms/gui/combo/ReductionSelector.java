package hms.gui.combo;

/**
 * SKELETON
 */
public class ReductionSelector extends hms.gui.widgets.SelectableComboBox<String> {

}
