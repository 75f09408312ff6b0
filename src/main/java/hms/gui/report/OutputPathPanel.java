/*
 * Lays out a label, an editable path field and a square button in one left-aligned row. The button
 * opens a save dialog limited to .html files and forces the .html suffix onto the chosen absolute
 * path. It asks before overwriting an existing file, and only then writes the path into the field.
 * getPath returns whatever the field holds, whether picked or typed.
 */
package hms.gui.report;

import hms.Icons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import mil.army.usace.hec.vortex.ui.util.FileSaveUtil;

public class OutputPathPanel extends JPanel {
    private final JTextField pathField;

    public OutputPathPanel() {
        ((FlowLayout) getLayout()).setAlignment(FlowLayout.LEFT);

        JLabel label = new JLabel("Destination");
        label.setToolTipText("Path to save generated report HTML file");
        this.pathField = new JTextField();
        this.pathField.setColumns(40);
        this.pathField.setEditable(true);

        JButton button = new JButton(Icons.getIcon("DIALOG_OpenFile"));
        // Uses the field's preferred height for both sides, so the button is a square as tall as
        // the field.
        int h = this.pathField.getPreferredSize().height;
        button.setPreferredSize(new Dimension(h, h));

        button.addActionListener(e -> {
            JFileChooser fc = new JFileChooser();
                    fc.setDialogTitle("Choose Path to save HTML file, and enter its name");
                    // With the accept-all filter off, the dialog lists only the .html filter, but
                    // the user can still type any name, which is why the suffix is checked below.
                    fc.setAcceptAllFileFilterUsed(false);
                    fc.addChoosableFileFilter(new FileNameExtensionFilter("Only .html files", "html"));

                    int actionDialog = fc.showSaveDialog(SwingUtilities.getWindowAncestor(this));

                    if (actionDialog == JFileChooser.APPROVE_OPTION) {
                        File fileName = fc.getSelectedFile();
                        String filePath = fileName.getAbsolutePath();
                        // The check is case-sensitive: choosing report gives report.html, while
                        // report.HTML gives report.HTML.html.
                        if (!filePath.endsWith(".html")) {
                            filePath = filePath + ".html";
                        }
                        // The overwrite prompt gets the path with its suffix. If it returns
                        // false, the field keeps its previous text.
                        var shouldOverride = FileSaveUtil.promptFileOverride(
                                SwingUtilities.windowForComponent(this),
                                new File(filePath).toPath()
                        );
                        if (!shouldOverride) return;
                        pathField.setText(filePath);
                        // Resets the background to white once a path is shown; after the suffix
                        // step above, the text is never empty here.
                        if (!pathField.getText().isEmpty()) {
                            pathField.setBackground(Color.white);
                        }
                    }
        });

        add(label);
        add(this.pathField);
        add(button);
    }

    /**
     * Returns the raw text, which may be typed by hand, empty or without the suffix;
     * StandardReportUtil.validateInputs does the checking.
     */
    public String getPath() {
        return this.pathField.getText();
    }

}
