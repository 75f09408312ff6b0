package hms.gui.combo;

/**
 * SKELETON
 */
public class SimulationComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
