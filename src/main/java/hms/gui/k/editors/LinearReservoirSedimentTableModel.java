/*
 * Supplies the seven-column sediment retention table for reaches: a reach name, then clay, silt,
 * sand, gravel, cobble and boulder retention. Each row is resolved to a SoilRetentionModel, either
 * directly or through a ReachComponents holder. Every getter, setter and change check goes through
 * that lookup, while editing depends on save permission and the basin model's AGU version.
 */
package hms.gui.k.editors;

import java.util.List;

import hms.Messages;
import hms.model.basin.erosion.AguVersion;

public class LinearReservoirSedimentTableModel extends EntityTableBase {
    /**
     * Header texts are looked up once when the class loads and are shared by both column arrays.
     */
    private static final String muskingumReachColumn = Messages.getString("Global_SedimentMuskingumSdrReach_Reach");
    private static final String clayRetColumn = Messages.getString("Global_SedimentLinResReach_ClayRet");
    private static final String siltRetColumn = Messages.getString("Global_SedimentLinResReach_SiltRet");
    private static final String sandRetColumn = Messages.getString("Global_SedimentLinResReach_SandRet");
    private static final String gravelRetColumn = Messages.getString("Global_SedimentLinResReach_GravelRet");
    private static final String cobbleRetColumn = Messages.getString("Global_SedimentLinResReach_CobbleRet");
    private static final String boulderRetColumn = Messages.getString("Global_SedimentLinResReach_BoulderRet");

    LinearReservoirSedimentTableModel(BasinTypeContext run) {
        super(run);
        boolean isEN = this.run.getUnits() == 1;
        // Units code 1 picks englishColumns and any other code picks siColumns. Both list the same
        // seven names in the same order, so indexes 0 to 6 mean the same in either case.
        this.columnNames = isEN ? englishColumns() : siColumns();
    }

    /**
     * Static, so a table can fetch these header names without a model instance. Each call returns
     * a new array.
     */
    static String[] englishColumns() {
        return new String[]{
            muskingumReachColumn,
            clayRetColumn,
            siltRetColumn,
            sandRetColumn,
            gravelRetColumn,
            cobbleRetColumn,
            boulderRetColumn
        };
    }

    static String[] siColumns() {
        return new String[]{
            muskingumReachColumn,
            clayRetColumn,
            siltRetColumn,
            sandRetColumn,
            gravelRetColumn,
            cobbleRetColumn,
            boulderRetColumn
        };
    }

    /**
     * A row that is neither a SoilRetentionModel nor a ReachComponents holding one ends in
     * IllegalStateException, so every cell method fails at once on such a row.
     */
    private SoilRetentionModel getEntity(int rowIndex) {
        final Object row = rows.get(rowIndex);

        SoilRetentionModel entity;
        if(row instanceof SoilRetentionModel){
            entity = (SoilRetentionModel) row;
            return entity;
        }

        if(row instanceof ReachComponents){
            ReachComponents rc = (ReachComponents) row;
          entity = rc.getComponent(SoilRetentionModel.class);

          if(entity != null)
            return entity;
        }
        throw new IllegalStateException("Row " + rowIndex + " is not a LinearReservoirSedimentReachEntity");
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final SoilRetentionModel row = getEntity(rowIndex);
        // Any column outside 0 to 6 returns null.
        Object value = null;
        switch (columnIndex) {
            case 0 -> value =
                row.getName();
            case 1 -> value = row.getClayRetention();
            case 2 -> value = row.getSiltRetention();
            case 3 -> value = row.getSandRetention();
            case 4 -> value = row.getGravelRetention();
            case 5 -> value = row.getCobbleRetention();
            case 6 -> value = row.getBoulderRetention();
        }
        return value;
    }

    /**
     * Set value for specified cell<br>
     *
     * @param value
     * @param rowIndex    zero based row index
     * @param columnIndex zero based column index
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        final SoilRetentionModel row = getEntity(rowIndex);
        // Every value is stored as text through String.valueOf, so a null value becomes the text
        // "null". Column 0 and unknown indexes are ignored.
        final String textValue = String.valueOf(value);
        switch (columnIndex) {
            case 1 -> row.setClayRetention(textValue);
            case 2 -> row.setSiltRetention(textValue);
            case 3 -> row.setSandRetention(textValue);
            case 4 -> row.setGravelRetention(textValue);
            case 5 -> row.setCobbleRetention(textValue);
            case 6 -> row.setBoulderRetention(textValue);
            default -> {
            }
        }
    }

    @Override
    public boolean isColumnFlagged(int rowIndex, int columnIndex) {

        SoilRetentionModel soilRetentionModel = getEntity(rowIndex);

        // Column 0 and unknown indexes are never flagged.
        boolean wasEdited = false;

        switch (columnIndex) {
            case 1 -> wasEdited = soilRetentionModel.isClayRetentionChanged();
            case 2 -> wasEdited = soilRetentionModel.isSiltRetentionChanged();
            case 3 -> wasEdited = soilRetentionModel.isSandRetentionChanged();
            case 4 -> wasEdited = soilRetentionModel.isGravelRetentionChanged();
            case 5 -> wasEdited = soilRetentionModel.isCobbleRetentionChanged();
            case 6 -> wasEdited = soilRetentionModel.isBoulderRetentionChanged();

        }
        return wasEdited;
    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // When saving is not permitted, no cell is editable.
        if (!run.savePermitted()) {
            return false;
        }

        // Once saving is allowed, columns 1 to 4 are always editable, while cobble and boulder (5
        // and 6) are editable only when the basin model's AGU version is AGU_20. The name column
        // never is.
        boolean isAvailableBoulder = run.getRunModel().getBasinModel().getAguVersion().equals(AguVersion.AGU_20);
        if (columnIndex >= 1 && columnIndex <= 4) {
            return true;
        }
        if (columnIndex == 5 || columnIndex == 6) {
            return isAvailableBoulder;
        }
        return false;
    }


    /**
     * Every column reports String, matching the text the setter stores.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public List<String> getHiddenColumns() {
        // Returns an immutable empty list, so no column is hidden.
        return List.of();
    }


}
