package hms.gui.combo;

/**
 * SKELETON
 */
public class SpillwayMethodComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
