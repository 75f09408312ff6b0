package hms.gui.parameter.editors;

/**
 * SKELETON
 */
public interface EditableElement {

}
