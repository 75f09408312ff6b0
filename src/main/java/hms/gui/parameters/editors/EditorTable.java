package hms.gui.parameters.editors;

/**
 * SKELETON
 */
public class EditorTable extends hms.gui.table.BasinTable {

}
