package hms.gui;

/**
 * SKELETON
 */
public class HmsDialog extends javax.swing.JDialog {

}
