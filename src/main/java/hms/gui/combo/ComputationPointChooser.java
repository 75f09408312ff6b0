package hms.gui.combo;

/**
 * SKELETON
 */
public class ComputationPointChooser extends hms.gui.widgets.SelectableComboBox<String> {

}
