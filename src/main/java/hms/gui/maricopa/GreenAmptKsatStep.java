/*
 * Extends the Maricopa Green-Ampt wizard with a ksat lookup table. The land use step gains a CSV
 * path field and a browse button, and text changes in that field feed KsatFieldsListener, which
 * refills the five lookup combos. The field step lays the inherited column combos out in a
 * two-column grid. Validation requires all five input paths to exist, and the ksat path plus two
 * combos are bound to settings keys. runImport reads every combo, builds a DeficitCalculator from
 * the paths and column names, mirrors its progress events on the progress bar and stores the
 * computed records in soilRecords. buildLandUseStep must run before addDocumentListeners, because
 * ksatTableField stays null until then.
 */
package hms.gui.maricopa;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Icons;
import hms.Messages;
import hms.basin.flow.DeficitCalculator;
import hms.gui.ComponentSettings;
import hms.gui.FileChooserButton;
import hms.gui.widgets.PersistentTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class GreenAmptKsatStep extends MaricopaGreenAmptWizard {

  /**
   * Used only in runImport, to record an IOException at SEVERE before the popup is shown.
   */
  private static final Logger logger = Logger.getLogger(GreenAmptKsatStep.class.getName());

  /**
   * Holds the ksat CSV path and is null until buildLandUseStep creates it. Its text feeds
   * validation, DeficitCalculator.ksatTable and, through document events, the five lookup combos.
   */
  PersistentTextField ksatTableField;


  @Override
  String getFilePrefix() {
    // Overrides the parent's prefix with a fixed string for this wizard variant.
    return "Maricopa2018GreenAmptWizard";
  }

  @Override
  void addDocumentListeners() {

    // The parent's listeners are attached first. The ksat listener dereferences ksatTableField, so
    // this throws if buildLandUseStep has not run yet.
    super.addDocumentListeners();
    ksatTableField.getDocument().addDocumentListener(new KsatFieldsListener(this));

  }

  @Override
  JPanel buildLandUseStep() {

    // Starts from the parent's land use panel and appends the ksat row after whatever it already
    // contains.
    JPanel landUseStep = super.buildLandUseStep();

    // ksat table file
    JLabel ksatTableFileLabel = new JLabel(Messages.getMessage(
        "MaricopaGreenAmptWiz_KsatTableFile_L"));

    // field
    JPanel ksatTableFileRow = new JPanel();
    ksatTableFileRow.setLayout(new BoxLayout(ksatTableFileRow, BoxLayout.X_AXIS));
    ksatTableField = new PersistentTextField();
    // With zero columns and an unbounded maximum width, BoxLayout stretches the field across the
    // row, while the 22-pixel maximum height keeps it one line tall.
    ksatTableField.setColumns(0);
    ksatTableField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
    ksatTableFileRow.add(ksatTableField);
    // Leaves an 8-pixel gap between the field and the browse button.
    ksatTableFileRow.add(Box.createRigidArea(new Dimension(8, 0)));

    // file selection button
    FileChooserButton ksatTableBrowseButton = new FileChooserButton();
    // The title joins the runtime class name, a dot and the localized import text, so a subclass
    // gets a different title.
    ksatTableBrowseButton.setTitle(getClass().getName() + "." + Messages
        .getMessage("MaricopaGreenAmptWiz_Import"));
    ksatTableBrowseButton.setIcon(Icons.getIcon("DIALOG_OpenFile"));
    ksatTableBrowseButton.setPreferredSize(new Dimension(22, 22));
    // The lambda captures the button so that browseKsatTable can open in its directory and store
    // the chosen file back on it.
    ksatTableBrowseButton.addActionListener(e -> browseKsatTable(ksatTableBrowseButton));
    ksatTableFileRow.add(ksatTableBrowseButton);

    JPanel ksatTableFilePane = new JPanel(new BorderLayout());
    ksatTableFilePane.add(ksatTableFileLabel, BorderLayout.NORTH);
    ksatTableFilePane.add(ksatTableFileRow, BorderLayout.CENTER);

    landUseStep.add(ksatTableFilePane);

    return landUseStep;
  }

  @Override
  void chooseInputFile(FileChooserButton button) {

    // The chooser opens in the button's directory and offers only the .csv filter, because the
    // all-files filter is switched off. In this subclass the chosen file fills soilsTableField.
    JFileChooser fileChooser = new JFileChooser(button.getDirectory());
    fileChooser.setMultiSelectionEnabled(true);
    fileChooser.setAcceptAllFileFilterUsed(false);
    FileFilter tableFilter = new FileNameExtensionFilter("CSV Tables", "csv");
    fileChooser.addChoosableFileFilter(tableFilter);

    int result = fileChooser.showOpenDialog(this);
    // Cancelling or closing the dialog leaves the field and the button untouched. On approve, the
    // absolute path is written first and the button then remembers the file.
    if (result == JFileChooser.APPROVE_OPTION) {
      File file = fileChooser.getSelectedFile();
      // persist field value
      soilsTableField.setText(file.getAbsolutePath());
      // persist browse button path
      button.setSelectedFile(file);
    }
  }

  private void browseKsatTable(FileChooserButton button) {

    // Uses the same chooser setup as chooseInputFile, but the result goes to ksatTableField
    // instead of the soils table field.
    JFileChooser fileChooser = new JFileChooser(button.getDirectory());
    fileChooser.setMultiSelectionEnabled(true);
    fileChooser.setAcceptAllFileFilterUsed(false);
    FileFilter tableFilter = new FileNameExtensionFilter("CSV Tables", "csv");
    fileChooser.addChoosableFileFilter(tableFilter);

    int result = fileChooser.showOpenDialog(this);
    // Setting the text fires document events, so once addDocumentListeners has attached
    // KsatFieldsListener, the lookup combos are refilled from the new path at once.
    if (result == JFileChooser.APPROVE_OPTION) {
      File file = fileChooser.getSelectedFile();
      // persist field value
      ksatTableField.setText(file.getAbsolutePath());
      // persist browse button path
      button.setSelectedFile(file);
    }
  }

  @Override
  boolean validateLandUseStep() {

    // All five paths must exist on disk. The || chain stops at the first missing path, and any
    // miss shows the same error dialog and returns false.
    if (!Files.exists(Paths.get(landUseShapefileField.getText()))
        || !Files.exists(Paths.get(landUseTableField.getText()))
        || !Files.exists(Paths.get(soilsShapefileField.getText()))
        || !Files.exists(Paths.get(soilsTableField.getText()))
        || !Files.exists(Paths.get(ksatTableField.getText()))) {

      JOptionPane.showMessageDialog(this,
          Messages.getMessage("MaricopaGreenAmptWiz_ValidateStep1_Message"),
          Messages.getMessage("MaricopaGreenAmptWiz_ValidateStep1_Title"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  @Override
  JPanel buildFieldStep() {

    // buildFieldSelectors runs first, before any inherited label or combo is placed in the grid
    // below.
    buildFieldSelectors();

    // full layout
    JPanel descHolder = new JPanel();
    descHolder.setLayout(new GridBagLayout());
    // GridBagLayout copies the constraints on each add, so one object is reused and only the
    // changed fields are reset between components.
    GridBagConstraints constraints = new GridBagConstraints();

    descHolder.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 0, 5, 0);
    // The header spans four columns. gridwidth goes back to 1 right after, so that each label and
    // each combo takes a single cell.
    constraints.gridwidth = 4;
    descHolder.add(fieldNamesLabel, constraints);
    // IA
    constraints.gridwidth = 1;
    constraints.gridx = 0;
    constraints.gridy = 1;
    // Column 0 holds right-aligned labels with no bottom inset. Column 1 holds left-aligned combos
    // with a 5-pixel bottom gap, one pair per row.
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 5, 0, 0);
    descHolder.add(iaLabel, constraints);
    constraints.gridx = 1;
    constraints.gridy = 1;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 5, 0);
    descHolder.add(iaSelection, constraints);
    // imperv
    constraints.gridx = 0;
    constraints.gridy = 2;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 5, 0, 0);
    descHolder.add(impervLabel, constraints);
    constraints.gridx = 1;
    constraints.gridy = 2;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 5, 0);
    descHolder.add(impervSelection, constraints);
    // vegCover
    constraints.gridx = 0;
    constraints.gridy = 3;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 5, 0, 0);
    descHolder.add(vegCoverLabel, constraints);
    constraints.gridx = 1;
    constraints.gridy = 3;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 5, 0);
    descHolder.add(vegCoverSelection, constraints);
    // condition
    constraints.gridx = 0;
    constraints.gridy = 4;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 5, 0, 0);
    descHolder.add(conditionLabel, constraints);
    constraints.gridx = 1;
    constraints.gridy = 4;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 5, 0);
    descHolder.add(conditionSelection, constraints);
    constraints.gridy = 5;
    // This vertical strut keeps column 1, the WEST anchor and the insets from the previous add. It
    // separates the rows above from rows 6 to 10, which hold exactly the five combos that
    // KsatFieldsListener refills.
    descHolder.add(Box.createVerticalStrut(10), constraints);
    constraints.gridx = 0;
    constraints.gridy = 6;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 5, 0, 0);
    descHolder.add(xksatLookupLabel, constraints);
    constraints.gridx = 1;
    constraints.gridy = 6;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 5, 0);
    descHolder.add(xksatLookupSelection, constraints);
    constraints.gridx = 0;
    constraints.gridy = 7;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 5, 0, 0);
    descHolder.add(initDefNormLabel, constraints);
    constraints.gridx = 1;
    constraints.gridy = 7;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 5, 0);
    descHolder.add(initDefNormSelection, constraints);
    constraints.gridx = 0;
    constraints.gridy = 8;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 5, 0, 0);
    descHolder.add(initDefWetLabel, constraints);
    constraints.gridx = 1;
    constraints.gridy = 8;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 5, 0);
    descHolder.add(initDefWetSelection, constraints);
    constraints.gridx = 0;
    constraints.gridy = 9;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 5, 0, 0);
    descHolder.add(initDefDryLabel, constraints);
    constraints.gridx = 1;
    constraints.gridy = 9;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 5, 0);
    descHolder.add(initDefDrySelection, constraints);
    constraints.gridx = 0;
    constraints.gridy = 10;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 5, 0, 0);
    descHolder.add(suctionHeadLabel, constraints);
    constraints.gridx = 1;
    constraints.gridy = 10;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 5, 0);
    descHolder.add(suctionHeadSelection, constraints);
    // spacer before the second column
    constraints.gridx = 2;
    // This horizontal strut at column 2 still uses row 10 and the last combo's anchor and insets;
    // it widens the gap before columns 3 and 4.
    descHolder.add(Box.createHorizontalStrut(10), constraints);
    constraints.gridx = 3;
    constraints.gridy = 1;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 5, 0, 0);
    // In the second column, rows 1 to 3 of columns 3 and 4 hold the rockout, xksat and effective
    // percent selectors, with the same label and combo alignment as the first column.
    descHolder.add(rockOutLabel, constraints);
    constraints.gridx = 4;
    constraints.gridy = 1;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 5, 0);
    descHolder.add(rockOutSelection, constraints);
    constraints.gridx = 3;
    constraints.gridy = 2;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 5, 0, 0);
    descHolder.add(xksatLabel, constraints);
    constraints.gridx = 4;
    constraints.gridy = 2;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 5, 0);
    descHolder.add(xksatSelection, constraints);
    constraints.gridx = 3;
    constraints.gridy = 3;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.insets = new Insets(0, 5, 0, 0);
    descHolder.add(effPercentLabel, constraints);
    constraints.gridx = 4;
    constraints.gridy = 3;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 5, 0);
    descHolder.add(effPercentSelection, constraints);

    JPanel stepPanel = new JPanel(new BorderLayout());
    // Wraps the grid in a 5-pixel margin on every side.
    stepPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    stepPanel.add(descHolder, BorderLayout.CENTER);

    return stepPanel;
  }

  @Override
  void onSettingsSaved(ComponentSettings settings) {

    // The two combo keys are the same strings SelectionColumnMap uses for those selectors.
    // Renaming one here without the other would separate the saved setting from its default column
    // names.
    settings.bindText("xksat.table.path", ksatTableField)
            .bindCombo("field.xksat.lookup.selection", xksatLookupSelection)
            .bindCombo("field.dtheta.wet.selection", initDefWetSelection);
  }

  @Override
  void runImport() {

    // get input fields used for calculation
    Object landUseShpJoinValue = landUseShpJoin.getSelectedItem();
    if (landUseShpJoinValue == null) {
      return;
    }
    Object landUseTableJoinValue = landUseTableJoin.getSelectedItem();
    if (landUseTableJoinValue == null) {
      return;
    }
    Object soilsShpJoinValue = soilsShpJoin.getSelectedItem();
    if (soilsShpJoinValue == null) {
      return;
    }
    Object soilsTableJoinValue = soilsTableJoin.getSelectedItem();
    if (soilsTableJoinValue == null) {
      return;
    }
    Object iaValue = iaSelection.getSelectedItem();
    if (iaValue == null) {
      return;
    }
    Object impervValue = impervSelection.getSelectedItem();
    if (impervValue == null) {
      return;
    }
    Object vegCoverValue = vegCoverSelection.getSelectedItem();
    if (vegCoverValue == null) {
      return;
    }
    Object conditionValue = conditionSelection.getSelectedItem();
    if (conditionValue == null) {
      return;
    }
    Object rockOutValue = rockOutSelection.getSelectedItem();
    if (rockOutValue == null) {
      return;
    }
    Object xksatValue = xksatSelection.getSelectedItem();
    if (xksatValue == null) {
      return;
    }
    Object effPercentValue = effPercentSelection.getSelectedItem();
    if (effPercentValue == null) {
      return;
    }
    Object xksatLookupValue = xksatLookupSelection.getSelectedItem();
    if (xksatLookupValue == null) {
      return;
    }
    Object dthetaNormalValue = initDefNormSelection.getSelectedItem();
    if (dthetaNormalValue == null) {
      return;
    }
    Object dthetaWetValue = initDefWetSelection.getSelectedItem();
    if (dthetaWetValue == null) {
      return;
    }
    Object dthetaDryValue = initDefDrySelection.getSelectedItem();
    if (dthetaDryValue == null) {
      return;
    }
    Object suctionHeadValue = suctionHeadSelection.getSelectedItem();
    if (suctionHeadValue == null) {
      return;
    }
    // create deficit calculator
    DeficitCalculator builder = DeficitCalculator.newBuilder()
        .basinId(selectedBasin)
        .landUseShapefile(landUseShapefileField.getText())
        .landUseTable(landUseTableField.getText())
        .soilsShapefile(soilsShapefileField.getText())
        .soilsTable(soilsTableField.getText())
        .ksatTable(ksatTableField.getText())
        // selection
        .landUseShapefileJoin(landUseShpJoinValue.toString())
        .landUseTableJoin(landUseTableJoinValue.toString())
        .soilsShapefileJoin(soilsShpJoinValue.toString())
        .soilsTableJoin(soilsTableJoinValue.toString())
        .iaColumn(iaValue.toString())
        .impervColumn(impervValue.toString())
        .vegCoverColumn(vegCoverValue.toString())
        .conditionColumn(conditionValue.toString())
        .rockOutColumn(rockOutValue.toString())
        .xksatColumn(xksatValue.toString())
        .effPercentColumn(effPercentValue.toString())
        .xksatLookupColumn(xksatLookupValue.toString())
        .dthetaNormalColumn(dthetaNormalValue.toString())
        .dthetaWetColumn(dthetaWetValue.toString())
        .dthetaDryColumn(dthetaDryValue.toString())
        .suctionHeadColumn(suctionHeadValue.toString())
        .build();
    // deficit progress listener
    builder.addChangeListener(evt -> {

      // Only "progress" events with an Integer value update the bar, and the name is matched
      // ignoring case. For example, a value of 42 makes the bar determinate, sets it to 42 and
      // paints the text "42%".
      if (evt.getPropertyName().equalsIgnoreCase("progress")) {
        if (!(evt.getNewValue() instanceof Integer)) {
          return;
        }
        final int curProg = (Integer) evt.getNewValue();
        progressBar.setIndeterminate(false);
        progressBar.setStringPainted(true);
        progressBar.setValue(curProg);
        progressBar.setString(curProg + "%");
      }
    });

    // On success the computed records replace soilRecords. An IOException is logged and shown in a
    // popup instead, and soilRecords keeps its previous value.
    try {
      // compute/store land use / soil deficits
      soilRecords = builder.computeDeficitsWithLookup();
    } catch (IOException e) {
      logger.log(Level.SEVERE, e, e::getMessage);
      ErrorProcessor.notifyError(e.getMessage(), ErrorLevel.ERROR,
          ErrorDestination.POPUP);
    }
  }

}
