package hms.gui.table;

/**
 * SKELETON
 */
public class BasinTable extends javax.swing.JTable {

}
