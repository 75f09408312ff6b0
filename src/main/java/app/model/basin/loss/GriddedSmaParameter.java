/*
 * Enumerates the three initial-storage percent parameters of the gridded soil moisture method plus
 * an UNDEFINED fallback. Each constant carries an internal name, a message key for its display
 * text and an order index. The blank-free name is computed once in the constructor, and it is the
 * only name forName compares against.
 */
package app.model.basin.loss;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

public enum GriddedSmaParameter implements ModelOption {
	SOIL_INITIAL_STORAGE("Initial Soil Storage Percent", "GridSMAInitialSoilStorageKey", 0),
	GW1_INITIAL_STORAGE("Initial Gw1 Storage Percent", "GridSMAInitialGw1StorageKey", 1),
	GW2_INITIAL_STORAGE("Initial Gw2 Storage Percent", "GridSMAInitialGw2StorageKey", 2),

	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private String _internalName;
	private String _noBlanksName;
	private String _displayStringKey;
	private int _orderIndex;
	
	GriddedSmaParameter( String internalName, String displayStringKey, int orderIndex ) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
		_noBlanksName = StringUtil.removeBlanks(internalName);
	}
	
	@Override
	public String getInternalName() {
		return _internalName;
	}

	public String getNoBlanksName() {
		return _noBlanksName;
	}
	
	@Override
	public int getIndex() {
		return _orderIndex;
	}
	
	@Override
	public String getDisplayName( boolean b ) {
		String prepend = "";
		
		if ( b ) {
			prepend = Messages.getString( "LGM_Name" ) + " - ";
		}
		
		return prepend.concat( Messages.getString( _displayStringKey ) );
	}
	
	@Override
	public CategoryType getCategory() {
		return LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT;
	}
	
	/**
	 * Compares ignoring case, in declaration order; null or unmatched input returns UNDEFINED,
	 * because equalsIgnoreCase(null) is false.
	 */
	public static GriddedSmaParameter forName( String s ) {
		for ( GriddedSmaParameter smaParameter :GriddedSmaParameter.values() ) {
			if ( smaParameter.getNoBlanksName().equalsIgnoreCase( s ) ) {
				return smaParameter;
			}
		}

		return UNDEFINED;
	}

}
