/*
 * Shows one left-aligned check box, selected at start; the dialog reads it through
 * isGlobalSummarySelected to decide whether the global results summary section is requested.
 */
package hms.gui.report.standard;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * options panel for global summary option
 */
class GlobalSummaryOptionPanel extends JPanel {
    private JCheckBox checkBox;

    GlobalSummaryOptionPanel() {
        ((FlowLayout) getLayout()).setAlignment(FlowLayout.LEFT);
        checkBox = new JCheckBox("Global Summary Result Table");
        checkBox.setToolTipText("Summary of the Computed Results for each Basin type to print out");
        checkBox.setBorder(null);
        checkBox.setSelected(true);
        add(checkBox);
    }

    boolean isGlobalSummarySelected() {
        return checkBox.isSelected();
    }
}
