package hms.gui;

/**
 * SKELETON
 */
public class TabbedPanel extends javax.swing.JTabbedPane {

}
