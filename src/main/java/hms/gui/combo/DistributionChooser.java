package hms.gui.combo;

/**
 * SKELETON
 */
public class DistributionChooser extends hms.gui.widgets.SelectableComboBox<String> {

}
