package hms.gui;

/**
 * SKELETON
 */
public class BaseDialog extends javax.swing.JDialog {

}
