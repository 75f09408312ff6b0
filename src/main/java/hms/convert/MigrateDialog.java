/*
 * Modal dialog that collects one file or folder path, typed or picked with a file chooser, and
 * validates it before migration starts. On OK the trimmed path must exist and must contain
 * discoverable DSS files. If either check fails, an error popup appears and the dialog stays open.
 * If both pass, the dialog is disposed and MigrationDialogs.runMigration takes over with the found
 * set. Cancel only disposes.
 */
package hms.convert;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.gui.ChartUtil;
import hms.model.data.TextSize;
import hms.model.data.DataPaths;
import hms.util.DataFileUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Modal dialog that lets the user enter a file or directory path for
 * DSS version 7 migration of version 6 files.
 */
final class MigrateDialog extends JDialog {

        /**
         * The gap is read from a default FlowLayout, so the struts in the BoxLayout path row match
         * the spacing of the flow-laid rows.
         */
        private static final int horizontalGap = new FlowLayout().getHgap();
        /**
         * The field is a member because confirmPath and browseForFile both read it after
         * construction; its column count comes from TextSize.
         */
        private final JTextField pathField = new JTextField(TextSize.MIGRATION_PATH.getValue());

        MigrateDialog() {
                // The owner is the main frame, and the true argument makes the dialog modal, so
                // setVisible blocks the caller until the dialog is disposed.
                super(Hms.hmsFrame(), Messages.getString("MigrateToDss7Title"), true);

                add(createInputPanel(), BorderLayout.NORTH);
                add(createButtonPanel(), BorderLayout.SOUTH);

                // The shared icon is applied only when it loaded; otherwise the window keeps its
                // default icon.
                if (MigrationDialogs.icon != null)
                        setIconImage(MigrationDialogs.icon.getImage());
                setSize(800, 200);
                setLocationRelativeTo(Hms.hmsFrame());
        }

        private JPanel createInputPanel() {
                JPanel panel = new JPanel();
                panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                // Rigid areas add 4-pixel vertical gaps above the description row and between the
                // two rows.
                panel.add(Box.createRigidArea(new Dimension(0, 4)));
                panel.add(createDescriptionRow());
                panel.add(Box.createRigidArea(new Dimension(0, 4)));
                panel.add(createPathRow());
                return panel;
        }

        private JPanel createDescriptionRow() {
                JLabel descriptionLabel = new JLabel(Messages.getString("MigrateToDss7Description"));
                descriptionLabel.setToolTipText(Messages.getString("MigrateToDss7PathTT"));

                JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
                panel.add(descriptionLabel);
                return panel;
        }

        private JPanel createPathRow() {
                JLabel pathLabel = new JLabel(Messages.getString("MigrateToDss7PathLabel"));
                pathLabel.setToolTipText(Messages.getString("MigrateToDss7PathTT"));

                // The field is pre-filled with the default data directory, so pressing OK right
                // away migrates from there.
                pathField.setText(DataPaths.getDefaultDirectory());
                pathField.setToolTipText(Messages.getString("MigrateToDss7PathTT"));
                pathLabel.setLabelFor(pathField);

                JButton browseButton = new JButton(Icons.getIcon("DIALOG_OpenFile"));
                // The browse button's size is taken from the path field via ChartUtil.
                ChartUtil.matchButtonSize(browseButton, pathField);
                browseButton.addActionListener(e -> browseForFile());

                JPanel panel = new JPanel();
                panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
                panel.add(pathLabel);
                panel.add(Box.createHorizontalStrut(horizontalGap));
                panel.add(pathField);
                panel.add(Box.createHorizontalStrut(horizontalGap));
                panel.add(browseButton);
                // A 5-pixel empty border on the left and right keeps the label and button off the
                // dialog edges.
                panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
                return panel;
        }

        private JPanel createButtonPanel() {
                JButton okButton = new JButton("OK");
                JButton cancelButton = new JButton("Cancel");

                okButton.addActionListener(e -> confirmPath());
                cancelButton.addActionListener(e -> dispose());

                JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
                panel.add(okButton);
                panel.add(cancelButton);
                return panel;
        }

        private void confirmPath() {
                // The text is trimmed so surrounding spaces do not fail the exists check;
                // malformed text makes Path.of throw InvalidPathException.
                Path path = Path.of(pathField.getText().trim());
                if (!Files.exists(path)) {
                        // Error 100106 receives the path as its argument; returning leaves the
                        // dialog open so the user can correct the entry.
                        ErrorProcessor.notifyError(100106, new Object[] { path }, ErrorLevel.ERROR, ErrorDestination.POPUP);
                        return;
                }
                // The set returned here becomes the batch handed to runMigration.
                Set<String> v6Paths = DataFileUtils.discoverDssFiles(path);
                if (v6Paths.isEmpty()) {
                        // When no DSS files are found, error 100104 pops up with no arguments and
                        // the dialog stays open.
                        ErrorProcessor.notifyError(100104, null, ErrorLevel.ERROR, ErrorDestination.POPUP);
                        return;
                }
                // This modal dialog is disposed before the modal progress dialog appears, and
                // runMigration blocks until that progress dialog is closed.
                dispose();
                MigrationDialogs.runMigration(Hms.hmsFrame(), v6Paths);
        }

        private void browseForFile() {
                JFileChooser chooser = new JFileChooser(DataPaths.getDefaultDirectory());
                // FILES_AND_DIRECTORIES lets a whole folder be chosen; the .dss filter narrows
                // only the listed files, and directories stay visible.
                chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                chooser.setFileFilter(new FileNameExtensionFilter("DSS files", "dss"));
                // Starting from the current field text lets the chooser continue from whatever the
                // user has already typed.
                chooser.setSelectedFile(new File(pathField.getText()));
                chooser.setPreferredSize(new Dimension(600, 400));
                chooser.setDialogTitle(Messages.getString("MigrateToDss7ChooserTitle"));
                // Only an approved choice overwrites the field, and it writes the absolute path;
                // cancelling leaves the typed text intact.
                if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
                        pathField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
}
