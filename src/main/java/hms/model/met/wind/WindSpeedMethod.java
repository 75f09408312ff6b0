/*
 * Lists the wind speed methods, each with the text used when parsing and printing and a message
 * key for its display name. fromString matches that text ignoring case, and getSortedDisplayNames
 * builds the list of choices.
 */
package hms.model.met.wind;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Vector;

/**
 * Enumeration indicating how wind speed geometry is obtained.
 *
 */
public enum WindSpeedMethod implements CategoryType
{
	GAGE_WIND("Gage", "GageWindSpeed_Name") ,
	GRID_WIND("Grid", "GridWindSpeed_Name"),
	NO_WIND("None","NoWindSpeed_Name"),
	INTERPOLATED_WIND("Interpolated", "InterpolatedWindSpeed_Name"),

	/**
	 * Returned by fromString for any unmatched text, including null, since equalsIgnoreCase(null)
	 * is false.
	 */
	UNDEFINED_WIND("Undefined", "Undefined"); // used to signify no value
	
	private String _string;
	private String _displayStringKey;

	WindSpeedMethod(String display, String  displayStringKey)
	{
		_string = display;
		_displayStringKey = displayStringKey;
	}

	@Override
	public String toString()
	{
		return _string;
	}
	
	public static WindSpeedMethod fromString(String windSpeedString)
	{
		WindSpeedMethod[] indeces = values();
		for(int i = 0; i < indeces.length; i++)
		{
			WindSpeedMethod inter = indeces[i];
			if(inter._string.equalsIgnoreCase(windSpeedString))
			{
				return indeces[i];
			}
		}
		return UNDEFINED_WIND;
	}

	/**
	 * @return a new vector containing the display strings for all the enumerated values.
	 */
	public static Vector<String> getSortedDisplayNames()
	{
		Vector<String> names = new Vector<String>(WindSpeedMethod.values().length);

		// NO_WIND and UNDEFINED_WIND are left out, so only Gage, Grid and Interpolated names are
		// sorted; NO_WIND's name is then inserted at index 0, ahead of the sorted names.
		for(WindSpeedMethod method : EnumSet.complementOf(EnumSet.of(NO_WIND, UNDEFINED_WIND)))
		{
			names.add(method.getDisplayString());
		}
		
		if(!DataStore.isEnabled())
		{
		}
		Collections.sort(names, DataPaths.getDisplayComparator());
		names.add(0, NO_WIND.getDisplayString());

		return names;
	}

	@Override
	public String getDisplayString()
	{
		// The display text is looked up through Messages, so it can differ from the toString value
		// used for parsing.
		return Messages.getString(_displayStringKey);
	}

	@Override
	public ElementType getElementType()
	{
		return ElementType.WIND_SPEED;
	}

}
