package hms.gui.form;

/**
 * SKELETON
 */
public class PathField extends hms.gui.widgets.ValueField {

}
