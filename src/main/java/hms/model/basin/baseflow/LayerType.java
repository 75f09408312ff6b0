package hms.model.basin.baseflow;

/**
 Enum for the types of the layers that hold water below the surface: groundwater
 transform reservoirs and soil layers
 */

@Deprecated
public enum LayerType {
	/**
	 * This constant's display key is empty; lookups here go by internal name only.
	 */
	SMA_GW_RESERVOIR( "SMA Linear Reservoir", "" ),
	/**
	 * A soil layer of a soil moisture account; like the reservoir it has no display key.
	 */
	SOIL( "Soil", "" ),
	UNSPECIFIED( "Unspecified", "UnspecifiedGroundwaterTransformKey" ),
	;

/**
Holds the internal name of this enum element
*/
private String _internalName;

/**
Holds the string key for displaying the name of this element
*/
private String _displayStringKey;

/**
 Enum
 @param internalName
 @param displayStringKey
 */

private LayerType( String internalName, String displayStringKey ) {
	this._internalName = internalName;
	this._displayStringKey = displayStringKey;
}

@Override
public String toString() {
	return _internalName;
}

/**
 getGroundwaterTransformType
 @param valueName
 @return Returns an enumerated transform type
 */
public static LayerType fromName( String valueName ) {
	// Case-insensitive match on toString(), which is the internal name. A null or unknown name
	// gives UNSPECIFIED.
	LayerType[] ds = LayerType.values();

	for ( int index = 0; index < ds.length; index++ ) {
		if ( ds[index].toString().equalsIgnoreCase( valueName ) ) {
			return ds[index];
		}
	}

	return UNSPECIFIED;
}

}
