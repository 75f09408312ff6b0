package hms.gui.combo;

/**
 * SKELETON
 */
public class GradeScaleComboBox extends hms.gui.widgets.SelectableComboBox<String> {

}
