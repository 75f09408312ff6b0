package hms.gui;

/**
 * SKELETON
 */
public class DescriptionDialog extends javax.swing.JDialog {

}
