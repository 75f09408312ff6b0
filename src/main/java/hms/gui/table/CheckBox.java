package hms.gui.table;

import javax.swing.JCheckBox;

/**
 * Plain check box subclass for use in tables.
 */
public class CheckBox extends JCheckBox
{

}
