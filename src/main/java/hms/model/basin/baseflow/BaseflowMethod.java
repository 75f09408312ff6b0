package hms.model.basin.baseflow;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

/**
Enum for baseflow methods
 */


public enum BaseflowMethod implements CategoryType {
/**
 * The third argument is the sort rank, not the ordinal. NONE and UNSPECIFIED share -1.
 * SMA_GROUNDWATER shares rank 2 and the BLR_Name key with LINEAR_RESERVOIR, so fromDisplayName
 * returns LINEAR_RESERVOIR because it is declared first.
 */
BASEFLOW_NONE("None", "BNN_Name", -1),
	BOUNDED_RECESSION("Bounded Recession","BBO_Name",0),
	LINEAR_RESERVOIR("Linear Reservoir","BLR_Name",2),
	MESH_LINEAR_RESERVOIR_INTERFLOW("Mesh Linear Reservoir Interflow",
       "BMLRI_Name", 5),
	MONTHLY_CONSTANT("Monthly Constant","BCM_Name",1),
	NL_BOUSSINESQ("Nonlinear Boussinesq","BLB_Name",3),
	RECESSION("Recession","BRE_Name",4),
	@Deprecated SMA_GROUNDWATER("SMA Groundwater", "BLR_Name", 2),
	UNSPECIFIED_BASEFLOW("Unspecified","",-1);

/**
 Holds the internal name of this enum
 */
private String _internalName;

/**
 Holds the str key for displaying this BaseflowMethod
 */
private String _displayStringKey;

/**
Holds the index used for sorting
*/
private int _orderIndex;

/**
Enum
Constructor
 @param internalName
 @param displayStringKey
 @param indexRank
 */

private BaseflowMethod(String internalName, String displayStringKey,int indexRank)
{
	this._internalName = internalName;
	this._displayStringKey = displayStringKey;
	this._orderIndex = indexRank;
}




@Override public String getDisplayName(){
	return Messages.getString(_displayStringKey);
}


/**
getSelectableNames
@return Returns selectable BaseflowMethod names
*/
public static Vector<String> getSelectableNames() {
	Vector<String> names = new Vector<String>(values().length);

	/*
	Used to create an EnumSet which contains everything except BASEFLOW_NONE,
	SMA_GROUNDWATER and UNSPECIFIED_BASEFLOW
	*/
	var excluded = EnumSet.of(BASEFLOW_NONE,SMA_GROUNDWATER,
	    UNSPECIFIED_BASEFLOW);
	// EnumSet iterates in declaration order; the final ordering comes from the sort below.
	var includedItems = EnumSet.complementOf(excluded);

	for (BaseflowMethod method : includedItems) {
		names.add( method.getDisplayName());
	}

	if (!DataStore.isActive()) {
	}

	// Removed by display name, so the first entry equal to that name is dropped.
	names.remove(MESH_LINEAR_RESERVOIR_INTERFLOW.getDisplayName());

	Collections.sort(names, DataPaths.getNameComparator());
	// Inserted after sorting so that None always heads the list.
	names.add(0, BASEFLOW_NONE.getDisplayName());

	return names;
}
	
/**
Returns an enumerated baseflow method.
 @param displayName The display name for aBaseflowMethod
 @return aBaseflowMethod
 */
	
public static BaseflowMethod fromDisplayName( String displayName )
{
	BaseflowMethod[] ds = values();
	// Case-insensitive first match in declaration order. Unknown or null input gives
	// UNSPECIFIED_BASEFLOW.
	for ( int i = 0; i < ds.length; i++ ) {
		if ( ds[i].getDisplayName().equalsIgnoreCase( displayName ) ) {
			return ds[i];
		}
	}
	return UNSPECIFIED_BASEFLOW;
}
	
/**
 getInternalName
 @return Returns the name of this BaseflowMethod
 */
@Override
public String toString() {
	return _internalName;
}
/**
 getIndex
 @return Returns the index of this BaseflowMethod
 */
public int getIndex()
{
	return _orderIndex;
}
	
/**
Gets the index of a BaseflowMethod.
@param val the BaseflowMethod
@return the index of the BaseflowMethod
 */
public static int indexOf(BaseflowMethod val) {
    return val.getIndex();
}

/**
 Sorts the BaseflowMethods.
 @param list The list of BaseflowMethods to be sorted
 @return The list of BaseflowMethods, sorted in ascending order by index
 */

public static List<BaseflowMethod>  sortByIndex(List<BaseflowMethod> list) {
	// Stable insertion sort by rank that leaves the input unchanged. Equal ranks keep their input
	// order. Example: [RECESSION(4), BOUNDED_RECESSION(0), MONTHLY_CONSTANT(1)] becomes BOUNDED,
	// MONTHLY, RECESSION. A null or empty input gives a new empty list.
	List<BaseflowMethod> sorted = new ArrayList<BaseflowMethod>();

	if ((list == null) || (list.size() < 1)) {
		return sorted;
	}

	sorted.add(list.get(0));

	for (int i = 1; i < list.size();i++) {
		BaseflowMethod bm = list.get(i);
		int bmIndex = indexOf(bm);
		boolean inserted = false;

		for (int j = 0;j < sorted.size();j++) {
			int sIndex = indexOf(sorted.get(j));

			if (bmIndex < sIndex) {
				sorted.add(j,bm);
				inserted = true;
				break;
			}
		}

		// no larger index found, so it belongs at the end
		if (!inserted) {
			sorted.add(bm);
		}
	}

	return sorted;
}


@Override
public ElementType getElementType() {
	return ElementType.BASEFLOW;
}

/**
 Returns the method of an internal name, as {@link #fromInternalName(String)}.
 @param internalName the internal name, as read from a file
 @return the method
 */
public static BaseflowMethod fromName(String internalName) {
	return fromInternalName(internalName);
}

/**
 Returns the method of an internal name, as {@link #fromInternalName(String)}.
 @param internalName the internal name, as read from a file
 @return the method
 */
public static BaseflowMethod fromString(String internalName) {
	return fromInternalName(internalName);
}

public static BaseflowMethod fromInternalName(String internalName) {

	BaseflowMethod[] ds = values();

	for (int index = 0; index < ds.length; index++) {
		if (ds[index].toString().equalsIgnoreCase(internalName)) {
			var retval = ds[index];
			// An "SMA Groundwater" name loads as LINEAR_RESERVOIR, so this lookup never returns
			// SMA_GROUNDWATER.
			if (retval.equals(BaseflowMethod.SMA_GROUNDWATER)) {
				retval = BaseflowMethod.LINEAR_RESERVOIR;
			}
			return retval;
		}
	}

	return BaseflowMethod.UNSPECIFIED_BASEFLOW;
}

/**
Creates the requested parameter for the appropriate baseflow method.
 @param method The baseflow method associated with the parameter
 @param name The parameter name
 @param numberOfReservoirs The number of reservoirs.
 @return The parameter, or null if there are none.
 */

public static Parameter<?> createParameter(BaseflowMethod method, String name,
                                           int numberOfReservoirs) {
	Parameter<?> result = null;

	// NONE and MONTHLY_CONSTANT give null. MESH_LINEAR_RESERVOIR_INTERFLOW, SMA_GROUNDWATER and
	// UNSPECIFIED_BASEFLOW reach default and throw.
	switch (method) {
    case BASEFLOW_NONE:
    	break;
    case BOUNDED_RECESSION:
    	result = BoundedRecessionBaseflow.createParameter(name, numberOfReservoirs);

    	break;
    case LINEAR_RESERVOIR:
    	result = LinearReservoirBaseflow.createParameter(name, numberOfReservoirs);

    	break;
    case MONTHLY_CONSTANT:
        break;
    case NL_BOUSSINESQ:
    	result = NonlinearBoussinesqBaseflow.createParameter(name, numberOfReservoirs);
    	break;
    case RECESSION:
    	result = RecessionBaseflow.createParameter(name, numberOfReservoirs);
    	break;
    default:

		throw new IllegalArgumentException("method = " + method.toString());
	}

	return result;
}

}
