/*
 * Lets the user pick a destination file and export the meteorologic model's gridded precipitation
 * to it as GeoTIFF. buildUi lays out an instruction text, a path row (label, field and browse
 * button) and Export and Cancel buttons; the browse button fills the path field through
 * chooseFile. exportFile builds a modal progress dialog with its own cancel button, starts an
 * ExportWorker and then shows that dialog. One AtomicBoolean per export is shared:
 * CancelExportWorker sets it and closes the progress dialog, while ExportWorker checks it once,
 * after building the grid and before writing, and closes both dialogs when it ends.
 */
package hms.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import hms.Icons;
import hms.Messages;
import hms.gui.FileChooserButton;
import hms.gui.met.MetEditor;
import hms.gui.widgets.ProgressDialog;
import hms.model.data.TextSize;
import hms.model.met.MeteorologicModel;
import hms.model.met.depthArea.GriddedPrecip;

public class ExportDialog extends JDialog {
    private final transient MeteorologicModel model;

    /**
     * Package-private because ExportWorker reads the destination from this field when it writes,
     * not when the export is started.
     */
    JTextField pathField;

    private FileChooserButton browseButton;

    /**
     * Public constructor for the Export dialog.
     */
    public ExportDialog(final MeteorologicModel model) {
        super();

        this.model = model;

        buildUi();
    }

    /**
     * Construct the UI for the Export dialog.
     */
    private void buildUi() {
        setSize(500, 350);
        setIconImage(Icons.getIcon("PROG_16").getImage());
        setTitle(Messages.getString("EPAD_Title"));
        setModal(true);

        final Font font = new JLabel().getFont();

        final JTextArea instructions = new JTextArea(Messages.getString("EPAD_Select"));
        instructions.setEditable(false);
        instructions.setFont(font);
        instructions.setBackground(getBackground());
        instructions.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));

        final JLabel pathLabel = new JLabel(Messages.getString("EPAD_Filename"));
        pathLabel.setFont(font);
        pathLabel.setToolTipText(Messages.getString("EPAD_Filename_TT"));
        pathField = new JTextField(TextSize.EXPORT_DIRECTORY.getValue());
        pathLabel.setLabelFor(pathField);

        browseButton = new FileChooserButton(Icons.getIcon("DIALOG_OpenFile"));
        browseButton.setPreferenceKey(MetEditor.class.getName() + "." + Messages.getString("EPAD_Export"));

        // The browse button takes the field's heights for both of its sides, so it stays square
        // and lines up with the field; a preferred field height of 24 gives a 24 by 24 button.
        final int minHeight = (int) pathField.getMinimumSize().getHeight();
        final int maxHeight = (int) pathField.getMaximumSize().getHeight();
        final int prefHeight = (int) pathField.getPreferredSize().getHeight();

        browseButton.setMinimumSize(new Dimension(minHeight, minHeight));
        browseButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
        browseButton.setPreferredSize(new Dimension(prefHeight, prefHeight));

        final int height = (int) pathField.getSize().getHeight();
        browseButton.setSize(height, height);
        browseButton.setToolTipText(Messages.getString("EPAD_Browse_TT"));
        browseButton.addActionListener(event -> chooseFile());

        final JPanel pathPanel = new JPanel();
        pathPanel.setLayout(new GridBagLayout());
        final GridBagConstraints cell = new GridBagConstraints();

        pathPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        cell.gridx = 0;
        cell.gridy = 0;
        cell.weightx = 0d;
        cell.fill = GridBagConstraints.NONE;
        cell.anchor = GridBagConstraints.WEST;
        cell.insets = new Insets(0, 0, 0, 0);
        pathPanel.add(pathLabel, cell);

        // Only the field has weight, so all extra width goes to it; its 5-pixel side insets keep
        // it off the label and the button.
        cell.gridx = 1;
        cell.fill = GridBagConstraints.BOTH;
        cell.weightx = 1.0;
        cell.anchor = GridBagConstraints.CENTER;
        cell.insets = new Insets(0, 5, 0, 5);
        pathPanel.add(pathField, cell);

        cell.gridx = 2;
        cell.fill = GridBagConstraints.NONE;
        cell.weightx = 0d;
        cell.anchor = GridBagConstraints.EAST;
        cell.insets = new Insets(0, 0, 0, 0);
        pathPanel.add(browseButton, cell);

        final JPanel container = new JPanel();
        container.setLayout(new BorderLayout());
        container.add(pathPanel, BorderLayout.NORTH);

        final JPanel panel1 = new JPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
        panel1.setAlignmentX(Box.LEFT_ALIGNMENT);
        panel1.add(instructions);
        panel1.add(Box.createRigidArea(new Dimension(0, 10)));
        panel1.add(container);

        final JButton exportButton = new JButton(Messages.getString("EPAD_Export"));
        exportButton.addActionListener(event -> exportFile());

        final JButton cancelButton = new JButton(Messages.getString("EPAD_Cancel"));
        // No export is running yet, so Cancel here only closes the dialog.
        cancelButton.addActionListener(event -> dispose());

        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FlowLayout(FlowLayout.TRAILING));
        panel2.add(exportButton);
        panel2.add(cancelButton);

        // The content pane's centre is left empty, so extra height stays blank between the path
        // row and the buttons.
        add(panel1, BorderLayout.NORTH);
        add(panel2, BorderLayout.SOUTH);
    }


    /**
     * Choose a new destination GeoTIFF file for the precipitation data.
     */
    private void chooseFile() {
        // The chooser opens in the browse button's directory and offers only the tiff filter,
        // since the accept-all filter is turned off.
        final JFileChooser chooser = new JFileChooser(browseButton.getDirectory());
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("GeoTIFF (*.tiff)", "tiff"));

        // A cancelled or closed chooser leaves the field and the button as they were; an accepted
        // name is used as typed, with no extension added.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            final File file = chooser.getSelectedFile();
            pathField.setText(file.toString());
            browseButton.setFile(file);
        }
    }

    /**
     * Export the precipitation data to a GeoTIFF file located at a user specified directory.
     */
    private void exportFile() {
        // The typed path goes to the browse button whether or not it came from the chooser;
        // nothing here checks that it exists or ends in tiff.
        final File path = new File(pathField.getText());
        browseButton.setFile(path);

        /* Setup ProgressDialog for export*/
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setTitle(Messages.getString("EPAD_Title"));
        progressDialog.setModal(true);
        progressDialog.setLocationRelativeTo(this);

        // A fresh flag per export, so cancelling one export cannot mark a later one as cancelled.
        final AtomicBoolean cancelled = new AtomicBoolean();
        final JButton cancelButton = new JButton(Messages.getString("EPAD_Cancel"));
        // Each click runs a CancelExportWorker, which sets the flag and disposes the progress
        // dialog; the export sees the flag only after its grid is built and before the file is
        // written.
        cancelButton.addActionListener(event -> new CancelExportWorker(ExportDialog.this, cancelled, progressDialog).execute());

        /* Create cancel button panel */
        final JPanel cancelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        cancelPanel.add(cancelButton);
        cancelPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        progressDialog.add(cancelPanel, BorderLayout.SOUTH);

        /* Start export worker and show dialog */
        final GriddedPrecip grid = (GriddedPrecip) model.getPrecipModel();
        // The worker must start first because setVisible on a modal dialog blocks until the dialog
        // is closed, which ExportWorker.done or the cancel does.
        new ExportWorker(ExportDialog.this, grid, cancelled, progressDialog).execute();
        progressDialog.setVisible(true);
    }
}
