/*
 * Table model for the Muskingum sediment grid. Column 0 shows the reach name, and columns 1 to 12
 * hold attenuation and travel pairs for clay, silt, sand, gravel, cobble and boulder. Each row
 * resolves to a MuskingumSedimentEntity, either directly or as a component of a ReachComponents
 * row, and reads, writes and change checks are delegated to that entity. Cobble and boulder
 * columns are editable only when the entity reports the AGU 2.0 scale. Headers are chosen again
 * from the unit system on each reload.
 */
package hms.gui.k.editors;

import hms.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static hms.model.basin.sediment.SedimentParameter.*;

public class MuskingumSedimentTableModel extends EntityTableBase {

	/**
	 * Disp headers label the attenuation values and Trav headers the travel values. The header
	 * order in the arrays below fixes the column indexes used by the switch statements.
	 */
	private final static String reachColumn = Messages.getString("Global_SedimentMuskingumSdrReach_Reach");
    private final static String clayDispColumn = Messages.getString("Global_SedimentMuskingumSdrReach_ClayDisp");
    private final static String clayTravColumn = Messages.getString("Global_SedimentMuskingumSdrReach_ClayTrav");
    private final static String siltDispColumn = Messages.getString("Global_SedimentMuskingumSdrReach_SiltDisp");
    private final static String siltTravColumn = Messages.getString("Global_SedimentMuskingumSdrReach_SiltTrav");
    private final static String sandDispColumn = Messages.getString("Global_SedimentMuskingumSdrReach_SandDisp");
    private final static String sandTravColumn = Messages.getString("Global_SedimentMuskingumSdrReach_SandTrav");
    private final static String gravelDispColumn = Messages.getString("Global_SedimentMuskingumSdrReach_GravelDisp");
    private final static String gravelTravColumn = Messages.getString("Global_SedimentMuskingumSdrReach_GravelTrav");
    private final static String cobbleDispColumn = Messages.getString("Global_SedimentMuskingumSdrReach_CobbleDisp");
    private final static String cobbleTravColumn = Messages.getString("Global_SedimentMuskingumSdrReach_CobbleTrav");
    private final static String boulderDispColumn = Messages.getString("Global_SedimentMuskingumSdrReach_BoulderDisp");
    private final static String boulderTravColumn = Messages.getString("Global_SedimentMuskingumSdrReach_BoulderTrav");

    MuskingumSedimentTableModel(BasinTypeContext elem) {
        super(elem);
        updateColumns();
    }

    @Override
    public void reload() {
        // Reloads the rows in the base class first, then picks the headers again from the current
        // unit system.
        super.reload();
        updateColumns();
    }

    static String[] getDisplayColumnNames() {
        return new String[]{
        		reachColumn,
                clayDispColumn, clayTravColumn,
                siltDispColumn, siltTravColumn,
                sandDispColumn, sandTravColumn,
                gravelDispColumn, gravelTravColumn,
                cobbleDispColumn, cobbleTravColumn,
                boulderDispColumn, boulderTravColumn};
    }

    /**
     * Returns the same thirteen headers in the same order as getDisplayColumnNames, as a fresh
     * array on each call.
     */
    static String[] getColumnNames() {
        return new String[]{
        		reachColumn,
                clayDispColumn, clayTravColumn,
                siltDispColumn, siltTravColumn,
                sandDispColumn, sandTravColumn,
                gravelDispColumn, gravelTravColumn,
                cobbleDispColumn, cobbleTravColumn,
                boulderDispColumn, boulderTravColumn};
    }

    @Override
    public List<String> getParameterKeys() {
        // Keys are built with the flag false, the same form that
        // MuskingumSedimentEntity.setParameter decodes. Each group lists its K key before its X
        // key, from clay to boulder.
        boolean metric = false;
        return new ArrayList<>(Arrays.asList(CLAY_K.getKey(metric), CLAY_X.getKey(metric), SILT_K.getKey(metric), SILT_X.getKey(metric), SAND_K.getKey(metric), SAND_X.getKey(metric),
                GRAVEL_K.getKey(metric), GRAVEL_X.getKey(metric), COBBLE_K.getKey(metric), COBBLE_X.getKey(metric), BOULDER_K.getKey(metric), BOULDER_X.getKey(metric)));
    }


    @Override
    public Object getValueAt(int row, int column) {
        MuskingumSedimentEntity obj = getEntityAt(row);

        // Cells that are not editable, other than the name, return null. For a reach whose basin
        // is not on AGU 2.0, columns 9 to 12 therefore show empty; an editable index past 12 also
        // returns null.
        if (isCellEditable(row, column) || column == 0) {
            switch (column) {
                case 0:
                    return obj.getName();
                case 1:
                    return obj.getClayAttenuation();
                case 2:
                    return obj.getClayTravel();
                case 3:
                    return obj.getSiltAttenuation();
                case 4:
                    return obj.getSiltTravel();
                case 5:
                    return obj.getSandAttenuation();
                case 6:
                    return obj.getSandTravel();
                case 7:
                    return obj.getGravelAttenuation();
                case 8:
                    return obj.getGravelTravel();
				case 9:
					return obj.getCobbleAttenuation();
				case 10:
					return obj.getCobbleTravel();
				case 11:
					return obj.getBoulderAttenuation();
				case 12:
					return obj.getBoulderTravel();
                default:
                    return null;
            }
        }

        return null;
    }

	private MuskingumSedimentEntity getEntityAt(int row) {
		// A row may be the entity itself or a composite that holds one. Anything else, or a
		// composite without that child, throws IllegalStateException naming the row index.
		Object chosen = rows.get(row);
		if (chosen instanceof MuskingumSedimentEntity)  {
			return (MuskingumSedimentEntity) chosen;
		} else if (chosen instanceof ReachComponents) {
			MuskingumSedimentEntity e = ((ReachComponents) chosen).getComponent(MuskingumSedimentEntity.class);
			if (e != null) {
				return e;
			}
		}
		throw new IllegalStateException("Row " + row + " is not a MuskingumSedimentEntity or composite with a Muskingum child");
	}

	@Override
    public void setValueAt(Object value, int row, int column) {

		MuskingumSedimentEntity entity = getEntityAt(row);
		// Values are stored through String.valueOf, so a null arrives as the text "null". Column 0
		// and indexes past 12 are ignored, and each setter fires its own property change.
		if (1 == column) entity.setClayAttenuation(String.valueOf(value));
        if (2 == column) entity.setClayTravel(String.valueOf(value));
        if (3 == column) entity.setSiltAttenuation(String.valueOf(value));
        if (4 == column) entity.setSiltTravel(String.valueOf(value));
        if (5 == column) entity.setSandAttenuation(String.valueOf(value));
        if (6 == column) entity.setSandTravel(String.valueOf(value));
        if (7 == column) entity.setGravelAttenuation(String.valueOf(value));
        if (8 == column) entity.setGravelTravel(String.valueOf(value));
        if (9 == column) entity.setCobbleAttenuation(String.valueOf(value));
        if (10 == column) entity.setCobbleTravel(String.valueOf(value));
        if (11 == column) entity.setBoulderAttenuation(String.valueOf(value));
        if (12 == column) entity.setBoulderTravel(String.valueOf(value));
    }

	@Override
    public boolean isCellModified(int row, int column) {

		MuskingumSedimentEntity entity = getEntityAt(row);

		// Column 0 and any index past 12 are never reported as modified.
		if (0 == column) {
			return false;
        } else {

			switch(column) {

				case 1: return entity.isClayAttenuationChanged();
				case 2: return entity.isClayTravelChanged();
				case 3: return entity.isSiltAttenuationChanged();
				case 4: return entity.isSiltTravelChanged();
				case 5: return entity.isSandAttenuationChanged();
				case 6: return entity.isSandTravelChanged();
				case 7: return entity.isGravelAttenuationChanged();
				case 8: return entity.isGravelTravelChanged();
				case 9: return entity.isCobbleAttenuationChanged();
				case 10: return entity.isCobbleTravelChanged();
				case 11: return entity.isBoulderAttenuationChanged();
				case 12: return entity.isBoulderTravelChanged();
			}

			return false;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {

		// The entity is looked up before the column is checked, so a row without a Muskingum
		// entity throws even for column 0.
		MuskingumSedimentEntity entity = getEntityAt(row);

		// Cobble and boulder columns are editable only under the AGU 2.0 scale
		if (column == 9 || column == 10 || column == 11 || column == 12) {
			return entity.isAgu20();
		} else if (column == 0)  {
			return false;
		} else return true;
    }

    private void updateColumns() {
    	// Unit system 1 picks getDisplayColumnNames and any other value getColumnNames; run is
    	// provided by the base class.
    	columnNames =  run.getUnitSystem() == 1 ? getDisplayColumnNames() : getColumnNames();
    }


}
