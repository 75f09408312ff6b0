/*
 * Drives the Maricopa wizard for normal-depth routing. Column combos are filled from the shapefile
 * path and collect column names; onShown hands those names to an ElevationTableReport that builds
 * a list of NormalDepthResult rows while reporting progress, and onDisposed copies the rows onto
 * the basin's normal-depth reach rows. The step counter and the card layout move together, and the
 * eight-point card is skipped in both directions unless that channel shape is selected. The
 * results field is the state carried from onShown to onDisposed; when run through RoutingWorker,
 * onShown runs off the event thread and onDisposed follows on it only after onShown completed
 * without throwing.
 */
package hms.gui.maricopa;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.basin.flow.ElevationTableReport;
import hms.geo.flow.NormalDepthResult;
import hms.gui.ComponentSettings;
import hms.gui.k.editors.BasinElementQuery;
import hms.gui.k.editors.BasinTable;
import hms.gui.element.editors.ReachRow;
import hms.model.basin.RouteMethod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Maricopa routing wizard for the Normal Depth method.
 */
public class NormalDepthWizard extends MaricopaRoutingWizard {
    private static final Logger logger = Logger.getLogger(NormalDepthWizard.class.getName());
    private transient List<NormalDepthResult> results;

    @Override
    String getWizardTitle() {
        return Messages.get("MaricopaNDepthWiz_Title");
    }

    @Override
    RouteMethod getRoutingType() {
        return RouteMethod.NORMAL_DEPTH;
    }
    /**
     * Advances to the next step in the wizard if the current step is valid.
     * Enables the back button and manages the wizard's step progression, 
     * including special handling for specific steps (e.g., step 2 and step 4).
     */
    @Override
    void goNext() {
        // An invalid step leaves both the counter and the shown card unchanged; performStepAction
        // runs for the step being left, before the counter moves.
        if (!isStepValid()) {
            return;
        }

        performStepAction();
        step++;
        // Any forward move leaves a card to return to, so back is enabled here; the step 4 check
        // below can disable it again.
        backButton.setEnabled(true);
        // Skips the eight-point card when another shape is chosen: the nested call validates and
        // acts on step 2, moves the counter to 3 and shows the next card, then this call moves the
        // card once more. From step 1 with a non-eight-point shape, the counter ends at 3 and the
        // card layout advances twice.
        if (step == 2 && !String.valueOf(channelShapeCombo.getSelectedItem()).equals(eightPointMethod)) {
            goNext();
        }
        // From step 4 on, neither navigation button can be used, so the user cannot move the
        // wizard off this card.
        if (step == 4) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        // The card moves only after the counter and buttons are updated, keeping the shown card in
        // line with the counter.
        cardLayout.next(container);
    }
    /**
     * Navigates to the previous step in the wizard.
     * Disables the back button if the current step is the first step. 
     * Handles special cases for step 2 and adjusts the step counter accordingly.
     */
    @Override
    void goBack() {
        // The counter drops before any check, so reaching step 0 disables back because there is no
        // earlier card.
        step--;
        if (step == 0) {
            backButton.setEnabled(false);
        }
        // Mirrors the forward skip: landing on step 2 with another shape steps back again, so
        // going back from step 3 ends at step 1 with the card layout moved back two cards.
        if (step == 2 && !String.valueOf(channelShapeCombo.getSelectedItem()).equals(eightPointMethod)) {
            goBack();
        }
        cardLayout.previous(container);
    }
    /**
     * Reloads the column selections of the input fields from the shapefile path.
     */
    @Override
    void onSaved() {
        // Each combo reloads its column list from the path in shapefilePathField, given the column
        // set that SelectionColumnMap maps to its key; onSettingsSaved uses the same keys for the
        // left and right Manning's combos.
        reachNameField.loadColumns(shapefilePathField, SelectionColumnMap.columnsFor("field.reach.name.selection"));
        manningsField.loadColumns(shapefilePathField, SelectionColumnMap.columnsFor("field.mannings.n.selection"));
        // onMethodChanged runs after the reach-name and Manning's combos are reloaded and before
        // the left and right Manning's combos, so it sees the first two already refreshed.
        onMethodChanged();
        manningsLrField.loadColumns(shapefilePathField, SelectionColumnMap.columnsFor("field.manning.n.left.selection"));
        manningsRrField.loadColumns(shapefilePathField, SelectionColumnMap.columnsFor("field.manning.n.right.selection"));
        // The eight-point and profile fields are updated last, once every combo above has its new
        // column list.
        updateEightPointFields();
        updateProfileFields();
    }
    /**
     * Identifier of the Maricopa Normal Depth Wizard.
     */
    @Override
    String getFilePrefix() {
        return "MaricopaNormalDepthWizard";
    }
    /**
     * Binds the checkboxes and combo boxes to their keys in the ComponentSettings.
     * The point fields are bound only while the 8-point method is selected.
     */
    @Override
    void onSettingsSaved(ComponentSettings settings) {
        // The supplier reads the shape combo each time it is called, so it reflects the selection
        // at that moment rather than the one present when the bindings were made.
        BooleanSupplier enable8Point = () -> eightPointMethod.equals(String.valueOf(channelShapeCombo.getSelectedItem()));
        // Each checkbox or combo is stored under its own key; the eight-point x and y combos also
        // pass the supplier, so their binding depends on the shape choice.
        settings
            .bindCheckBox("checkbox.create.cross.section.selection", eightPointCheck)
            .bindCombo("field.manning.n.left.selection", manningsLrField)
            .bindCombo("field.manning.n.right.selection", manningsRrField)
            .bindConditionalCombo(enable8Point, "field.manning.n.x1.selection", x1Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.y1.selection", y1Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.x2.selection", x2Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.y2.selection", y2Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.x3.selection", x3Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.y3.selection", y3Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.x4.selection", x4Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.y4.selection", y4Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.x5.selection", x5Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.y5.selection", y5Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.x6.selection", x6Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.y6.selection", y6Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.x7.selection", x7Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.y7.selection", y7Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.x8.selection", x8Field)
            .bindConditionalCombo(enable8Point, "field.manning.n.y8.selection", y8Field);
    }

    /**
     * Builds the normal depth results from the selected columns and shows the progress
     * on the progress bar.
     */
    @Override
    public void onShown() {
        // All selections are read up front into locals; each is later passed through
        // String.valueOf, so a combo with nothing selected gives the text "null" as its column
        // name.
        String csvPath = shapefilePathField.getText();
        Object reachName = reachNameField.getSelectedItem();
        Object mannings = manningsField.getSelectedItem();
        Object diameter = diameterField.getSelectedItem();
        Object width = widthField.getSelectedItem();
        Object sideSlope = sideSlopeField.getSelectedItem();
        Object mannLeft = manningsLrField.getSelectedItem();
        Object mannRight = manningsRrField.getSelectedItem();
        Object x1 = x1Field.getSelectedItem();
        Object y1 = y1Field.getSelectedItem();
        Object x2 = x2Field.getSelectedItem();
        Object y2 = y2Field.getSelectedItem();
        Object x3 = x3Field.getSelectedItem();
        Object y3 = y3Field.getSelectedItem();
        Object x4 = x4Field.getSelectedItem();
        Object y4 = y4Field.getSelectedItem();
        Object x5 = x5Field.getSelectedItem();
        Object y5 = y5Field.getSelectedItem();
        Object x6 = x6Field.getSelectedItem();
        Object y6 = y6Field.getSelectedItem();
        Object x7 = x7Field.getSelectedItem();
        Object y7 = y7Field.getSelectedItem();
        Object x8 = x8Field.getSelectedItem();
        Object y8 = y8Field.getSelectedItem();

        // The report gets every column name whatever the channel shape, together with the basin
        // name, the shapefile path, the chosen shape and whether a cross section is to be made.
        ElevationTableReport analyzer = ElevationTableReport.newBuilder()
                .basin(basinName)
                .shapefilePath(csvPath)
                .channelShape(selectedShape())
                .reachNameColumn(String.valueOf(reachName))
                .channelShape(selectedShape())
                .manningsColumn(String.valueOf(mannings))
                .diameterColumn(String.valueOf(diameter))
                .widthColumn(String.valueOf(width))
                .sideSlopeColumn(String.valueOf(sideSlope))
                .leftManningsColumn(String.valueOf(mannLeft))
                .rightManningsColumn(String.valueOf(mannRight))
                .createCrossSection(isCrossSectionMade())
                .x1Column(String.valueOf(x1))
                .y1Column(String.valueOf(y1))
                .x2Column(String.valueOf(x2))
                .y2Column(String.valueOf(y2))
                .x3Column(String.valueOf(x3))
                .y3Column(String.valueOf(y3))
                .x4Column(String.valueOf(x4))
                .y4Column(String.valueOf(y4))
                .x5Column(String.valueOf(x5))
                .y5Column(String.valueOf(y5))
                .x6Column(String.valueOf(x6))
                .y6Column(String.valueOf(y6))
                .x7Column(String.valueOf(x7))
                .y7Column(String.valueOf(y7))
                .x8Column(String.valueOf(x8))
                .y8Column(String.valueOf(y8))
                .build();

        // Only progress events carrying an Integer move the bar, with the property name matched
        // case-insensitively. The first such event turns the indeterminate bar into a determinate
        // one, and a value of 40 sets the bar to 40 and its text to 40%.
        analyzer.addChangeListener(event -> {
            if (event.getPropertyName().equalsIgnoreCase("progress")) {
                if (!(event.getNewValue() instanceof Integer progress)) {
                    return;
                }
                progressBar.setIndeterminate(false);
                progressBar.setStringPainted(true);
                progressBar.setValue(progress);
                progressBar.setString(progress + "%");
            }
        });

        // On IOException the error is logged and shown as a popup, and results is left empty.
        try {
            // Each run replaces results, so onDisposed sees the rows of the latest run. A failed
            // build leaves an empty list, which makes every reach count as missing there.
            results = analyzer.buildRows();
        } catch (IOException error) {
            results = new ArrayList<>();
            logger.log(Level.SEVERE, error, error::getMessage);
            ErrorProcessor.notifyError(error.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
        }
    }

    /**
     * Copies the results onto the normal depth reaches of the basin and warns about
     * reaches without a result.
     */
    @Override
    void onDisposed() {
        // Selections are cleared before any reach is written back.
        clearSelections();

        // Only reaches routed by the normal-depth method are looked up, taken from the first table
        // the query builds for this basin.
        BasinTable reachesTable = BasinElementQuery.builder()
                .basin(basinProxy)
                .method(RouteMethod.NORMAL_DEPTH)
                .build()
                .getTable(0);

        // Every row of that table is cast to ReachRow; the rows keep the table's order, which is
        // also the order of the names in the warning.
        List<ReachRow> reaches = reachesTable.getRows().stream()
                .map(ReachRow.class::cast)
                .toList();

        List<String> missing = new ArrayList<>();

        for (ReachRow reach : reaches) {
            String reachName = reach.getName();
            // A result matches a reach only when its reach name equals the row name exactly, case
            // included; with several matches, any one may be used. Each reach scans the whole
            // result list.
            Optional<NormalDepthResult> matchedOptional = results.stream()
                    .filter(outputPath -> outputPath.getReachName().equals(reachName))
                    .findAny();

            if (matchedOptional.isPresent()) {
                NormalDepthResult matched = matchedOptional.get();
                reach.setLength(matched.getLength());
                reach.setSlope(matched.getSlope());
                reach.setManningsN(matched.getManningsN());
                reach.setShape(matched.getShape());
                reach.setDiameter(matched.getDiameter());
                reach.setWidth(matched.getWidth());
                reach.setSideSlope(matched.getSideSlope());
                reach.setLeftManningsN(matched.getLeftManningsN());
                reach.setRightManningsN(matched.getRightManningsN());
                // The cross section is copied only when one was made for the eight point shape.
                // All other values are always copied.
                if (isCrossSectionMade()) {
                    reach.setCrossSection(matched.getCrossSection());
                }
            } else {
                // A reach without a result keeps its old values and is only named in the warning.
                missing.add(reachName);
            }
        }

        // The warning appears only when at least one reach went unmatched. It is formatted with
        // the selected reach-name column and the missing names joined by commas, so R1 and R3 give
        // "R1, R3".
        if (!missing.isEmpty()) {
            String title = Messages.get("MaricopaRoutingWiz_EmptyContainerTitle");
            String warning = Messages.get("MaricopaRoutingWiz_EmptyContainerWarning");
            String message = String.join(", ", missing);
            String prepared = String.format(warning, reachNameField.getSelectedItem(), message);
            // The dialog is parented to the window that holds the reaches table.
            JOptionPane.showMessageDialog(reachesTable.getTopLevelAncestor(), prepared, title, JOptionPane.WARNING_MESSAGE);
        }
    }
}
