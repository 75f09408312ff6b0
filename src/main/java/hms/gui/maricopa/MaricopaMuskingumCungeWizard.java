/*
 * Fills Muskingum-Cunge routing parameters for basin reaches from columns of a shapefile, through
 * a Swing card wizard. goNext and goBack move through the cards and skip the cross-section page
 * unless the eight-point channel shape is chosen. onSettingsSaved ties the overbank and coordinate
 * combos to stored settings, and ties the coordinate combos only to that same shape choice.
 * onShown turns every selected column into an EightPointReport, drives the progress bar from its
 * events and keeps the built rows in reachResults. onDisposed copies those rows onto the reaches
 * with matching names and warns about reaches that have no row.
 */
package hms.gui.maricopa;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.basin.flow.EightPointReport;
import hms.basin.flow.EightPointRow;
import hms.gui.ComponentSettings;
import hms.gui.k.editors.BasinElementQuery;
import hms.gui.k.editors.BasinTable;
import hms.gui.k.editors.ReachContainer;
import hms.model.basin.RouteMethod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class MaricopaMuskingumCungeWizard extends MaricopaRoutingWizard {

    private static final Logger LOGGER = Logger.getLogger(MaricopaMuskingumCungeWizard.class.getName());
    /**
     * Written only by onShown and read by onDisposed. If buildRows throws, the field is left
     * unchanged, so a failure on the first run leaves it null and onDisposed then applies nothing.
     */
    private transient List<EightPointRow> reachResults;


    @Override
    String getWizardTitle() {
        return Messages.getString("MaricopaMuskCungeWiz_Title");
    }

    @Override
    RouteMethod getRoutingType() {
        return RouteMethod.MUSKINGUM_CUNGE;
    }

    /**
     * The step is checked and its action run before step is incremented, so an invalid page keeps
     * the wizard where it is. At page 2 the recursive call validates and acts on page 2 itself,
     * then advances one card. The outer call advances another, so from step 1 the wizard lands on
     * step 3, two cards on.
     */
    @Override
    void goNext() {
        if(!isStepValid()) {
            return;
        }

        performStepAction();

        step++;
        backButton.setEnabled(true);

        // The cross-section page only applies to the eight-point method, so it is skipped otherwise
        if(step == 2 && !String.valueOf(channelShapeCombo.getSelectedItem()).equals(eightPointMethod)) {
            goNext();
        }

        // step is read after any recursive call, so it already holds the final value. Once it
        // reaches 4, both buttons are disabled and these controls cannot leave the last card.
        if(step == 4) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        cardLayout.next(container);
    }

    /**
     * No validation is done going back. At step 2 without the eight-point shape, the recursive
     * call drops step to 1 and moves one card back, and the outer call moves one more. So from
     * step 3 the wizard returns to step 1, with Back still enabled.
     */
    @Override
    void goBack() {
        step--;

        if(step == 0) {
            backButton.setEnabled(false);
        }

        // The cross-section page only applies to the eight-point method, so it is skipped otherwise
        if(step == 2 && !String.valueOf(channelShapeCombo.getSelectedItem()).equals(eightPointMethod)) {
            goBack();
        }

        cardLayout.previous(container);
    }

    @Override
    void onSaved() {
        reachNameField.reloadFields(shapefilePathField, SelectionColumnMap.columnsFor("field.reach.name.selection"));
        manningsField.reloadFields(shapefilePathField, SelectionColumnMap.columnsFor("field.mannings.n.selection"));
        onMethodChanged();
        manningsLrField.reloadFields(shapefilePathField, SelectionColumnMap.columnsFor("field.manning.n.left.selection"));
        manningsRrField.reloadFields(shapefilePathField, SelectionColumnMap.columnsFor("field.manning.n.right.selection"));
        updateEightPointFields();
        updateProfileFields();
    }

    @Override
    String getFilePrefix() {
        return "MaricopaMuskCungeWizard";
    }

    @Override
    void onSettingsSaved(ComponentSettings settings) {
        // The lambda reads the shape combo each time it is called, not once here. The conditional
        // x/y bindings therefore follow whatever shape is selected when ComponentSettings consults
        // the supplier. The checkbox and the two overbank combos are bound in every case.
        BooleanSupplier supplier = () -> eightPointMethod.equals(String.valueOf(channelShapeCombo.getSelectedItem()));

        settings.bindCheckBox("checkbox.create.cross.section.selection", eightPointCheck)
            .bindCombo("field.manning.n.left.selection", manningsLrField)
            .bindCombo("field.manning.n.right.selection", manningsRrField)
            .bindConditionalCombo(supplier, "field.manning.n.x1.selection", x1Field)
            .bindConditionalCombo(supplier, "field.manning.n.y1.selection", y1Field)
            .bindConditionalCombo(supplier, "field.manning.n.x2.selection", x2Field)
            .bindConditionalCombo(supplier, "field.manning.n.y2.selection", y2Field)
            .bindConditionalCombo(supplier, "field.manning.n.x3.selection", x3Field)
            .bindConditionalCombo(supplier, "field.manning.n.y3.selection", y3Field)
            .bindConditionalCombo(supplier, "field.manning.n.x4.selection", x4Field)
            .bindConditionalCombo(supplier, "field.manning.n.y4.selection", y4Field)
            .bindConditionalCombo(supplier, "field.manning.n.x5.selection", x5Field)
            .bindConditionalCombo(supplier, "field.manning.n.y5.selection", y5Field)
            .bindConditionalCombo(supplier, "field.manning.n.x6.selection", x6Field)
            .bindConditionalCombo(supplier, "field.manning.n.y6.selection", y6Field)
            .bindConditionalCombo(supplier, "field.manning.n.x7.selection", x7Field)
            .bindConditionalCombo(supplier, "field.manning.n.y7.selection", y7Field)
            .bindConditionalCombo(supplier, "field.manning.n.x8.selection", x8Field)
            .bindConditionalCombo(supplier, "field.manning.n.y8.selection", y8Field);
    }

    @Override
    public void onShown() {
        // The current selections are read once, so the report works from a snapshot.
        // String.valueOf turns a combo with nothing selected into the text "null", not an empty
        // value.
        String filePath = shapefilePathField.getText();

        Object reachName = reachNameField.getSelectedItem();
        Object manningsN = manningsField.getSelectedItem();
        Object diameter = diameterField.getSelectedItem();
        Object width = widthField.getSelectedItem();
        Object sideSlope = sideSlopeField.getSelectedItem();
        Object manningsLr = manningsLrField.getSelectedItem();
        Object manningsRr = manningsRrField.getSelectedItem();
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

        EightPointReport report = EightPointReport
            .newBuilder()
            .basinName(basinName)
            .shapefilePath(filePath)
            .channelShape(selectedShape())
            .reachNameField(String.valueOf(reachName))
            .channelShape(selectedShape())
            .manningsNField(String.valueOf(manningsN))
            .diameterField(String.valueOf(diameter))
            .widthField(String.valueOf(width))
            .sideSlopeField(String.valueOf(sideSlope))
            .manningsLeftField(String.valueOf(manningsLr))
            .manningsRightField(String.valueOf(manningsRr))
            .createCrossSection(isCrossSectionMade())
            .x1(String.valueOf(x1))
            .y1(String.valueOf(y1))
            .x2(String.valueOf(x2))
            .y2(String.valueOf(y2))
            .x3(String.valueOf(x3))
            .y3(String.valueOf(y3))
            .x4(String.valueOf(x4))
            .y4(String.valueOf(y4))
            .x5(String.valueOf(x5))
            .y5(String.valueOf(y5))
            .x6(String.valueOf(x6))
            .y6(String.valueOf(y6))
            .x7(String.valueOf(x7))
            .y7(String.valueOf(y7))
            .x8(String.valueOf(x8))
            .y8(String.valueOf(y8))
            .build();

        // The listener is added before buildRows so that progress raised during the build reaches
        // the bar. Only a "progress" event, matched without regard to case, that carries an
        // Integer is used. For example, 40 makes the bar determinate and shows "40%".
        report.addChangeListener(e -> {
            if(e.getPropertyName().equalsIgnoreCase("progress")) {
                if(!(e.getNewValue() instanceof Integer)) {
                    return;
                }
                int percent = ((Integer) e.getNewValue());

                progressBar.setIndeterminate(false);
                progressBar.setStringPainted(true);
                progressBar.setValue(percent);
                progressBar.setString(percent + "%");
            }
        });

        try {
            reachResults = report.buildRows();
        } catch (IOException e) {
            // The failure is both logged and shown in a popup. Execution then returns normally
            // with no rows stored.
            LOGGER.log(Level.SEVERE, e, e::getMessage);
            ErrorProcessor.notifyError(e.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
        }
    }

    @Override
    void onDisposed() {
        // The dialog is closed before any reach is touched, whether or not rows exist.
        closeDialog();
        if(reachResults == null) {
            return;
        }
        // Only the first table returned by the Muskingum-Cunge query is updated. Each of its
        // elements is cast to ReachContainer, and the stream throws ClassCastException if any
        // element is another type.
        BasinTable basinTable = BasinElementQuery.newQuery()
            .forBasin(basinProxy)
            .withRouteMethod(RouteMethod.MUSKINGUM_CUNGE)
            .execute()
            .getTable(0);

        List<ReachContainer> basinTableReaches = basinTable.getElements().stream()
            .map(ReachContainer.class::cast)
            .toList();

        List<String> missing = new ArrayList<>();

        for(ReachContainer reach : basinTableReaches) {
            String reachName = reach.getReachName();
            // Reaches are matched by exact, case-sensitive name. Because findAny is used, when two
            // rows share a name, which row is applied is not fixed.
            Optional<EightPointRow> row = reachResults.stream()
                .filter(r -> r.getReachName().equals(reachName))
                .findAny();

            if(row.isPresent()) {
                EightPointRow reachRow = row.get();
                reach.setLength(reachRow.getLength());
                reach.setSlope(reachRow.getSlope());
                reach.setManningsN(reachRow.getManningsN());
                reach.setShape(reachRow.getShape());
                reach.setDiameter(reachRow.getDiameter());
                reach.setWidth(reachRow.getWidth());
                reach.setSideSlope(reachRow.getSideSlope());
                reach.setLeftOverbankN(reachRow.getLeftOverbankN());
                reach.setRightOverbankN(reachRow.getRightOverbankN());

                // The cross section is copied only when one was requested. Otherwise the reach
                // keeps its existing cross section, while every other listed property is
                // overwritten.
                if(isCrossSectionMade()) {
                    reach.setCrossSection(reachRow.getCrossSection());
                }

            } else {
                // A reach with no row keeps all its old values and is only reported.
                missing.add(reachName);
            }
        }

        if(!missing.isEmpty()) {
            String title = Messages.getString("MaricopaRoutingWiz_EmptyContainerTitle");
            String warning = Messages.getString("MaricopaRoutingWiz_EmptyContainerWarning");

            // Missing names are joined with ", ", for example "R1, R4". This list becomes the
            // second format argument, after the selected reach-name column. The warning is shown
            // over the table's top-level window.
            String missingReaches = String.join(", ", missing);
            String message = String.format(warning, reachNameField.getSelectedItem(), missingReaches);

            JOptionPane.showMessageDialog(basinTable.getTopLevelAncestor(), message, title,
                JOptionPane.WARNING_MESSAGE);
        }
    }
}
