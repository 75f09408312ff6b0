package hms.gui.k.editors;

import hms.Messages;
import hms.model.basin.BasinElement;
import hms.model.basin.erosion.SedimentTransportMethod;

import java.util.Arrays;
import java.util.List;

/**
 * Table of cohesive methods and Krone parameters. Each row is a KroneSedimentModel or a
 * ReachComponents holding one. Columns are, in order: method, shear threshold, erosion rate, mass
 * waste threshold, mass wasting rate.
 */
public class KroneTableModel extends EntityTableBase {

    /** cohesive method column label */
    private static final String cohesiveLabel = Messages.getString("BasinSed_Cohesive_L");
    /** Erosion threshold parameter column label */
    private static final String erosionThresholdLabel = Messages.getString("BasinSed_ErosionThreshold_L");
    /** Erosion rate parameter column label */
    private static final String erosionRateLabel = Messages.getString("BasinSed_ErosionRate_L");
    /** Wasting threshold parameter column label */
    private static final String wastingThresholdLabel = Messages.getString("BasinSed_WastingThreshold_L");
    /** Wasting rate parameter column label */
    private static final String wastingRateLabel = Messages.getString("BasinSed_WastingRate_L");

    /**
     * Constructor
     *
     * @param run Run that is being edited
     */
    KroneTableModel(BasinTypeContext run) {
        super(run);
        updateColumnNames();
    }

    /**
     * Extends the base refresh method to ensure that the SI or English version of the column names
     * is set
     */
    @Override
    void refresh() {
        super.refresh();
        // Column names are rebuilt on every refresh, so the labels follow a change of the run's
        // unit system.
        updateColumnNames();
    }

    /**
     * Helper used to update the column names according to the current unit system
     */
    private void updateColumnNames() {
        // Unit system 1 selects the English labels. Any other value gives SI.
        boolean english = (run.getUnitSystem() == 1);
        columnNames = english ? englishColumnNames() : siColumnNames();
    }

    /**
     * Column names displayed when in English
     *
     * @return English-labeled column names
     */
    static String[] englishColumnNames() {
        return new String[] {cohesiveLabel,
                             Messages.getString("Global_SedimentKrone_ErosionThreshold_En"),
                             Messages.getString("Global_SedimentKrone_ErosionRate_En"),
                             Messages.getString("Global_SedimentKrone_WastingThreshold_En"),
                             Messages.getString("Global_SedimentKrone_WastingRate_En")};
    }

    /**
     * Column names displayed when in SI
     *
     * @return SI-labeled column names
     */
    static String[] siColumnNames() {
        return new String[] {cohesiveLabel,
                             Messages.getString("Global_SedimentKrone_ErosionThreshold_SI"),
                             Messages.getString("Global_SedimentKrone_ErosionRate_SI"),
                             Messages.getString("Global_SedimentKrone_WastingThreshold_SI"),
                             Messages.getString("Global_SedimentKrone_WastingRate_SI")};
    }

    /**
     * Adds the entry and fires a rows-inserted event
     *
     * @param entry Entry to add
     */
    @Override
    void addEntry(BasinElement entry) {
        super.addEntry(entry);
        // The new entry is last, so only that index is reported. For example, after adding a
        // fourth entry the event covers rows 3 to 3.
        this.fireTableRowsInserted(this.entries.size() - 1, this.entries.size() - 1);
    }
    /**
     * @return Labels of the cohesive parameters
     */
    @Override
    public List<String> getColumnKeys() {
        // Holds only the four parameter labels, without the method label that columnNames starts
        // with.
        return Arrays.asList(erosionThresholdLabel, erosionRateLabel, wastingThresholdLabel, wastingRateLabel);
    }

    /**
     * Retrieves the cohesive model
     *
     * @param row Row index
     * @return Cohesive model at the row
     */
    private KroneSedimentModel getCohesiveAt(int row) {

        // A row outside the list throws IndexOutOfBoundsException before any type check.
        var item = this.entries.get(row);

        if (item instanceof KroneSedimentModel) {
            return (KroneSedimentModel) item;
        }

        // Composite rows hand over their KroneSedimentModel component. Rows with neither kind of
        // model end in IllegalStateException.
        if (item instanceof ReachComponents) {
            KroneSedimentModel model = ((ReachComponents) item).getComponent(KroneSedimentModel.class);

            if (model != null) {
                return model;
            }
        }
        throw new IllegalStateException("Row " + row + " is not a CohesivePotentialMethodEntity or " +
                                        "composite with a Cohesive child");

    }
    /**
     * Retrieves the table's cell value
     *
     * @param row    Row index
     * @param column Column index
     * @return Cell's value
     */
    @Override
    public Object getValueAt(int row, int column) {

        KroneSedimentModel cohesive = getCohesiveAt(row);
        // Indices must follow the label arrays. Column 1 is read from shear and column 2 from
        // erosion.
        return switch (column) {
            case 0 -> cohesive.getCohesiveMethod();
            case 1 -> cohesive.getShear();
            case 2 -> cohesive.getErosion();
            case 3 -> cohesive.getMassWasteThreshold();
            case 4 -> cohesive.getMassWastingRate();
            // Any column outside 0 to 4 gives null.
            default -> null;
        };
    }
    /**
     * Updates the cell's value
     *
     * @param aValue Value to set
     * @param row    Row index
     * @param column Column index
     */
    @Override
    public void setValueAt(Object aValue, int row, int column) {
        KroneSedimentModel cohesive = getCohesiveAt(row);
        // String.valueOf turns a null value into the text "null", not an empty string.
        String input = String.valueOf(aValue);

        // Columns outside 0 to 4 are ignored silently.
        switch (column) {
            case 0 -> cohesive.setCohesiveMethod(input);
            case 1 -> cohesive.setShear(input);
            case 2 -> cohesive.setErosion(input);
            case 3 -> cohesive.setMassWasteThreshold(input);
            case 4 -> cohesive.setMassWastingRate(input);
        }
    }
    /**
     * Determines if the data in a given table cell has changed from the original model.
     *
     * @param row    Row number
     * @param column Column number
     * @return Whether or not data in a table cell has changed from the original model
     */
    @Override
    public boolean isModifiedAt(int row, int column) {
        KroneSedimentModel cohesive = getCohesiveAt(row);
        return switch (column) {
            case 0 -> cohesive.hasCohesiveMethodChanged();
            case 1 -> cohesive.isShearModified();
            case 2 -> cohesive.isErosionModified();
            case 3 -> cohesive.isMassWasteThresholdModified();
            case 4 -> cohesive.isMassWastingRateModified();
            default -> false;
        };
    }
    /**
     * Indicates whether the cell is editable; the method column always is, the parameter columns
     * only when the Krone method is selected.
     *
     * @param row    Row index
     * @param column Column index
     * @return True if the cell is editable, false otherwise
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        if (column == 0) {
            return true;
        }

        KroneSedimentModel cohesive = getCohesiveAt(row);
        String method = cohesive.getCohesiveMethod();

        // A missing, blank or NONE method disables every parameter column. Beyond that, only the
        // Krone method enables them.
        if (method == null || method.isBlank() || method.equals(SedimentTransportMethod.NONE.getName())) {
            return false;
        }

        return method.equals(SedimentTransportMethod.KRONE_PARTHENAIDES.getName());
    }
}
