package hms.model.met.evapotranspiration;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Vector;

/**
 * Evapotranspiration method enumeration.
 */

public enum EvapotranspirationKind implements CategoryType {

    /** Hamon evapotranspiration method. */
    HAMON("Hamon", "HamonET_Name", false), //$NON-NLS-1$ //$NON-NLS-2$
    /** Hargreaves evapotranspiration method. */
    HARGREAVES("Hargreaves", "HargreavesET_Name", false), //$NON-NLS-1$ //$NON-NLS-2$
    /** Gridded Hamon evapotranspiration method. */
    GRIDDED_HAMON("Gridded Hamon", "GridHamonET_Name", true), //$NON-NLS-1$ //$NON-NLS-2$
    /** Gridded Hargreaves evapotranspiration method. */
    GRIDDED_HARGREAVES("Gridded Hargreaves", "GridHargreavesET_Name", true), //$NON-NLS-1$ //$NON-NLS-2$
    /** Gridded Penman Monteith evapotranspiration method. */
    GRIDDED_PENMAN_MONTEITH("Gridded Penman-Monteith", "GridPenmanMonteithET_Name", true), //$NON-NLS-1$ //$NON-NLS-2$
    /** Gridded Priestley-Taylor evapotranspiration method. */
    GRIDDED_PRIESTLEY_TAYLOR("Gridded Priestley-Taylor", "GridPriestTaylorET_Name", true), //$NON-NLS-1$ //$NON-NLS-2$
    /** Monthly Evaporation evapotranspiration method. */
    MONTHLY_EVAP("Monthly Evaporation", "MonthlyET_Name", false), //$NON-NLS-1$ //$NON-NLS-2$
    /** No Evapotranspiration method. */
    NONE_EVAPOTRANS("No Evapotranspiration", "No_Evapotrans_Name", false), //$NON-NLS-1$ //$NON-NLS-2$
    /** Penman Monteith evapotranspiration method. */
    PENMAN_MONTEITH("Penman-Monteith", "PenmanMonteithET_Name", false), //$NON-NLS-1$ //$NON-NLS-2$
    /** Priestley-Taylor evapotranspiration method. */
    PRIESTLEY_TAYLOR("Priestley-Taylor", "PriestTaylorET_Name", false), //$NON-NLS-1$ //$NON-NLS-2$
    /** Specified ET method. */
    SPECIFIED_ET("Specified ET", "SpecifiedET_Name", false), //$NON-NLS-1$ //$NON-NLS-2$
    /** Annual Evaporation/Et. */
    ANNUAL_EVAP("Annual Evaporation", "AnnualEt_Name", false), //$NON-NLS-1$ //$NON-NLS-2$
    /** Interpolated ET. */
    INTERPOLATED_ET("Interpolated Evaporation", "InterpolatedEt_Name", false);//$NON-NLS-1$ //$NON-NLS-2$

    /** Computer friendly name for the type. */
    private String _string;

    /** The name to be used for display purposes for localization. */
    private String _displayStringKey;

    /** Flag to indicate whether the method is gridded or not. Default: false */
    private boolean _isGridded = false;

    /**
     * Constructor
     *
     * @param string
     *            Computer readable name for the type.
     * @param displayKey
     *            The name to be used for display purposes.
     * @param isGridded
     *            True if the evaporation method uses spatially distributed data.
     */
    EvapotranspirationKind(String string, String displayKey, boolean isGridded) {
        // _string backs toString and fromDisplayName. The display key is resolved through Messages
        // on each call.
        this._string = string;
        this._displayStringKey = displayKey;
        this._isGridded = isGridded;
    }

    /**
     * Returns a flag to indicate whether the method is gridded or not. Default: false
     *
     * @return a flag to indicate whether the method is gridded or not. Default: false
     */
    public boolean isGridded() {
        // Drives EvapotranspirationMethod.dispose and isFinished.
        return this._isGridded;
    }

    /**
     * Get the computer readable name.
     *
     * @return Computer readable name.
     */

    @Override
    public String toString() {
        // Returns the fixed name, not the localized one. Renaming a constant's string changes what
        // fromDisplayName matches.
        return _string;
    }

    /**
     * Convert a String to an EvapotranspirationKind by its computer readable name.
     *
     * @param method
     *            The method name to match.
     * @return The EvapotranspirationKind, or NONE_EVAPOTRANS if not matched.
     */

    public static EvapotranspirationKind fromDisplayName(String method) {
        EvapotranspirationKind[] types = values();

        for (int index = 0; index < types.length; index++) {
            // Matching ignores case. A null or unknown name finds nothing.
            if (types[index].toString().equalsIgnoreCase(method)) {
                return types[index];
            }
        }

        // Unmatched input silently becomes NONE_EVAPOTRANS rather than an error.
        return EvapotranspirationKind.NONE_EVAPOTRANS;
    }

    /**
     * Returns a vector of all the evaporation method labels.
     *
     * @return A vector of all the evaporation method labels.
     */

    public static Vector<String> getDisplayNames() {
        Vector<String> list = new Vector<>(EvapotranspirationKind.values().length);

        // NONE_EVAPOTRANS is left out of the sort and inserted at index 0, so it is always first.
        // The rest are ordered by the DataPaths comparator.
        for (EvapotranspirationKind type : EnumSet.complementOf(EnumSet.of(NONE_EVAPOTRANS))) {
            list.add(type.getLocalizedName());
        }

        if (!DataStore.isLoaded()) {
            // do nothing
        }
        Collections.sort(list, DataPaths.getInstance());

        list.add(0, NONE_EVAPOTRANS.getLocalizedName());

        return list;
    }

    /**
     * Get the display name of the EvapotranspirationKind.
     *
     * @return The display name of the EvapotranspirationKind.
     */

    public String getLocalizedName() {
        // Resolved on each call, so the result follows the current message bundle.
        return Messages.getString(_displayStringKey);
    }

    /**
     * Convert a String to an EvapotranspirationKind based on the Display String.
     *
     * @param method
     *            The method name to match.
     * @return The EvapotranspirationKind, or NONE_EVAPOTRANS if not matched.
     */

    public static EvapotranspirationKind fromLocalizedName(String method) {
        EvapotranspirationKind[] types = values();

        for (int index = 0; index < types.length; index++) {
            // Matches localized names, so the result depends on the active messages. An unmatched
            // or null name gives NONE_EVAPOTRANS.
            if (types[index].getLocalizedName().equalsIgnoreCase(method)) {
                return types[index];
            }
        }

        return EvapotranspirationKind.NONE_EVAPOTRANS;
    }

    /**
     * Return the Evapotranspiration Category
     * 
     * @return The Evapotranspiration Category
     */

    @Override
    public ElementType getElementType() {
        // Every kind reports the EVAPOTRANSPIRATION element type.
        return ElementType.EVAPOTRANSPIRATION;
    }

}
