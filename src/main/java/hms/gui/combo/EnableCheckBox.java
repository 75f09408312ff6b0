package hms.gui.combo;

/**
 * SKELETON
 */
public class EnableCheckBox extends javax.swing.JCheckBox {

}
