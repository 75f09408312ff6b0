/*
 * Builds and shows the content of the import dialog, storing each field and button it creates on
 * the dialog so handlers such as DisableImportControls can reach them. Two path rows, each a field
 * plus a square browse button, sit above a titled group of three name fields prefilled from
 * project defaults, followed by run and cancel buttons at the trailing edge. Button actions are
 * small listeners holding this object and reaching the dialog through its dialog field. Those
 * dialog fields are only assigned once run executes, so it must come before any code that touches
 * them.
 */
package hms.gui;

import hms.Icons;
import hms.Messages;
import hms.gui.widgets.InputField;
import hms.gui.widgets.ValueField;
import hms.model.data.TextSize;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class ImportHec1Init implements Runnable {

  /**
   * Receives caret events from the hec1 path field and the three name fields; the dss path field
   * is not registered with it.
   */
  final Hec1ImportDialog listener;

  final Hec1ImportDialog dialog;

  ImportHec1Init(Hec1ImportDialog dialog, Hec1ImportDialog listener) {
    this.dialog = dialog;
    this.listener = listener;
  }

  @Override
  public void run() {
    dialog.setTitle(Messages.getString("ImportHEC1_Title"));
    dialog.setResizable(true);
    // Being modal, the setVisible call at the end blocks its caller until the dialog is hidden.
    dialog.setModal(true);

    JLabel hec1PathLabel = new JLabel(Messages.getString("ImportHEC1_File_L"), SwingConstants.LEFT);
    hec1PathLabel.setToolTipText(Messages.getString("ImportHEC1_File_TT"));
    dialog.hec1PathField = new ValueField(TextSize.FILE_PATH.getValue());
    dialog.hec1PathField.addCaretListener(listener);
    hec1PathLabel.setLabelFor(dialog.hec1PathField);

    dialog.hec1BrowseButton = new JButton(Icons.getIcon("DIALOG_OpenFile"));
    // The browse button is made square at each size by using the path field's height as both width
    // and height, e.g. a preferred field height of 24 gives a 24 by 24 button.
    int maxHeight = (int) dialog.hec1PathField.getMaximumSize().getHeight();
    int minHeight = (int) dialog.hec1PathField.getMinimumSize().getHeight();
    int prefHeight = (int) dialog.hec1PathField.getPreferredSize().getHeight();

    dialog.hec1BrowseButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
    dialog.hec1BrowseButton.setMinimumSize(new Dimension(minHeight, minHeight));
    dialog.hec1BrowseButton.setPreferredSize(new Dimension(prefHeight, prefHeight));

    int height = (int) dialog.hec1PathField.getSize().getHeight();
    dialog.hec1BrowseButton.setSize(height, height);
    dialog.hec1BrowseButton.setToolTipText(Messages.getString("ImportHEC1_Browse"));
    dialog.hec1BrowseButton.setAlignmentX(0.5F);
    dialog.hec1BrowseButton.setAlignmentY(0.5F);
    // The action holds this object rather than the dialog and reaches browseHec1 through its
    // dialog field.
    dialog.hec1BrowseButton.addActionListener(new BrowseFileAction(this));

    JLabel dssPathLabel = new JLabel(Messages.getString("ImportHEC1_DssFile_L"),
            SwingConstants.LEFT);
    dssPathLabel.setToolTipText(Messages.getString("ImportHEC1_DssFile_TT"));
    dialog.dssPathField = new ValueField(TextSize.FILE_PATH.getValue());
    dssPathLabel.setLabelFor(dialog.dssPathField);

    dialog.dssBrowseButton = new JButton(Icons.getIcon("DIALOG_OpenFile"));
    maxHeight = (int) dialog.dssPathField.getMaximumSize().getHeight();
    minHeight = (int) dialog.dssPathField.getMinimumSize().getHeight();
    prefHeight = (int) dialog.dssPathField.getPreferredSize().getHeight();

    dialog.dssBrowseButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
    dialog.dssBrowseButton.setMinimumSize(new Dimension(minHeight, minHeight));
    dialog.dssBrowseButton.setPreferredSize(new Dimension(prefHeight, prefHeight));

    height = (int) (dialog.dssPathField.getSize().getHeight());
    dialog.dssBrowseButton.setSize(height, height);
    dialog.dssBrowseButton.setToolTipText(Messages.getString("ImportHEC1_DssBrowse"));
    dialog.dssBrowseButton.setAlignmentX(0.5F);
    dialog.dssBrowseButton.setAlignmentY(0.5F);
    dialog.dssBrowseButton.addActionListener(new BrowseDssAction(this));

    JPanel filePanel = new JPanel();
    filePanel.setLayout(new GridBagLayout());
    // One constraints object is reused for every cell; each add sets all six properties again, so
    // nothing leaks from the previous cell, and GridBagLayout keeps its own copy on add.
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.EAST;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0D;
    // A 2-pixel bottom inset spaces the rows; no horizontal gap is set between label, field and
    // button.
    c.insets = new Insets(0, 0, 2, 0);
    filePanel.add(hec1PathLabel, c);
    c.gridx = 1;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Only the path column has weight 1, so the path fields take all extra width on resize while
    // labels and browse buttons keep their preferred size.
    c.weightx = 1.0D;
    c.insets = new Insets(0, 0, 2, 0);
    filePanel.add(dialog.hec1PathField, c);
    c.gridx = 2;
    c.gridy = 0;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0D;
    c.insets = new Insets(0, 0, 2, 0);
    filePanel.add(dialog.hec1BrowseButton, c);
    c.gridx = 0;
    c.gridy = 1;
    c.anchor = GridBagConstraints.EAST;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0D;
    c.insets = new Insets(0, 0, 2, 0);
    filePanel.add(dssPathLabel, c);
    c.gridx = 1;
    c.gridy = 1;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0D;
    c.insets = new Insets(0, 0, 2, 0);
    filePanel.add(dialog.dssPathField, c);
    c.gridx = 2;
    c.gridy = 1;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0D;
    c.insets = new Insets(0, 0, 2, 0);
    filePanel.add(dialog.dssBrowseButton, c);

    JLabel startDateLabel = new JLabel(Messages.getString("ImportHEC1_Basin_L"), SwingConstants.LEFT);
    startDateLabel.setToolTipText(Messages.getString("ImportHEC1_Basin_TT"));
    dialog.startDateField = new InputField(TextSize.NAME.getValue());
    // The three name fields start from project defaults requested with an empty argument, so the
    // user can accept them unchanged.
    dialog.startDateField.setText(dialog.project.defaultBasinName(""));
    dialog.startDateField.addCaretListener(listener);
    startDateLabel.setLabelFor(dialog.startDateField);

    JLabel endDateLabel = new JLabel(Messages.getString("ImportHEC1_Met_L"), SwingConstants.LEFT);
    endDateLabel.setToolTipText(Messages.getString("ImportHEC1_Met_TT"));
    dialog.endDateField = new InputField(TextSize.NAME.getValue());
    dialog.endDateField.setText(dialog.project.defaultMetName(""));
    dialog.endDateField.addCaretListener(listener);
    endDateLabel.setLabelFor(dialog.endDateField);

    JLabel execDescLabel = new JLabel(Messages.getString("ImportHEC1_Control_L"), SwingConstants.LEADING);
    execDescLabel.setToolTipText(Messages.getString("ImportHEC1_Control_TT"));
    dialog.nameField = new InputField(TextSize.NAME.getValue());
    dialog.nameField.setText(dialog.project.defaultControlName(""));
    dialog.nameField.addCaretListener(listener);
    execDescLabel.setLabelFor(dialog.nameField);

    JPanel componentsPanel = new JPanel();
    componentsPanel.setLayout(new GridBagLayout());
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.EAST;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0D;
    c.insets = new Insets(0, 0, 2, 0);
    componentsPanel.add(startDateLabel, c);
    c.gridx = 1;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    // Unlike the path rows, these fields use no fill and zero weight, so they keep their preferred
    // width instead of stretching.
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0D;
    c.insets = new Insets(0, 0, 2, 0);
    componentsPanel.add(dialog.startDateField, c);
    c.gridx = 0;
    c.gridy = 1;
    c.anchor = GridBagConstraints.EAST;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0D;
    c.insets = new Insets(0, 0, 2, 0);
    componentsPanel.add(endDateLabel, c);
    c.gridx = 1;
    c.gridy = 1;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0D;
    c.insets = new Insets(0, 0, 2, 0);
    componentsPanel.add(dialog.endDateField, c);
    c.gridx = 0;
    c.gridy = 2;
    c.anchor = GridBagConstraints.EAST;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0D;
    c.insets = new Insets(0, 0, 2, 0);
    componentsPanel.add(execDescLabel, c);
    c.gridx = 1;
    c.gridy = 2;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0D;
    c.insets = new Insets(0, 0, 2, 0);
    componentsPanel.add(dialog.nameField, c);

    JPanel importPanel = new JPanel();
    importPanel.setLayout(new BorderLayout());
    // The WEST region keeps the name grid against the left edge instead of spreading it across the
    // wider box.
    importPanel.add(componentsPanel, BorderLayout.WEST);
    importPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

    Box box = new Box(BoxLayout.LINE_AXIS);
    // The 20-pixel strut indents the name group inside its titled border.
    box.add(Box.createHorizontalStrut(20));
    box.add(importPanel);
    box.setBorder(BorderFactory.createTitledBorder(Messages.getString("ImportHEC1_Components")));

    dialog.runButton = new JButton(Messages.getString("ImportHEC1_Import"));
    dialog.runButton.setAlignmentX(1.0F);
    dialog.runButton.setAlignmentY(0.5F);
    dialog.runButton.setToolTipText(Messages.getString("ImportHEC1_Import_TT"));
    // Starts disabled, so neither a click nor Enter on the default button submits until something
    // re-enables it, as EnableImportControls does.
    dialog.runButton.setEnabled(false);
    dialog.runButton.addActionListener(new ImportAction(this));

    dialog.cancelButton = new JButton(Messages.getString("ImportHEC1_Cancel"));
    dialog.cancelButton.setAlignmentX(0.0F);
    dialog.cancelButton.setAlignmentY(0.5F);
    dialog.cancelButton.setToolTipText(Messages.getString("ImportHEC1_Cancel_TT"));
    dialog.cancelButton.addActionListener(new CancelImportAction(this));

    final JPanel buttonPanel = new JPanel();
    FlowLayout layout = new FlowLayout();
    // Trailing alignment pushes run and cancel to the right edge in left-to-right locales.
    layout.setAlignment(FlowLayout.TRAILING);
    buttonPanel.setLayout(layout);
    buttonPanel.add(dialog.runButton);
    buttonPanel.add(dialog.cancelButton);

    Box box2 = new Box(BoxLayout.Y_AXIS);
    box2.add(filePanel);
    box2.add(Box.createVerticalStrut(10));
    box2.add(box);
    box2.add(Box.createVerticalStrut(5));
    box2.add(buttonPanel);
    box2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    dialog.getContentPane().add(box2);
    // pack sets the natural height; the width is then forced to 500 pixels, e.g. a packed 430 by
    // 260 becomes 500 by 260.
    dialog.pack();

    Dimension size = dialog.getSize();
    dialog.setSize(500, size.height);
    // Enter in any field activates the run button, and thus ImportAction, whenever that button is
    // enabled.
    dialog.getRootPane().setDefaultButton(dialog.runButton);
    dialog.setLocationRelativeTo(dialog.getParent());
    dialog.setVisible(true);
  }
}
