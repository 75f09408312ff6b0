package hms.model.met.depthArea;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;

import java.util.EnumSet;
import java.util.Vector;

/**
 * Precipitation method types, each with an internal name, a message key for its display name, and
 * a gridded flag. Only GRIDDED_PRECIP and METSIM_PRECIP are gridded.
 */
public enum PrecipMethodType implements CategoryType
{
	FREQ_HYPOTHETICAL("Frequency Based Hypothetical", "Frequency_Name", false),
	GRIDDED_PRECIP("Gridded Precipitation", "Grid_Name", true),
	METSIM_PRECIP("MetSim Precipitation", "MetSimPrecip_Name", true),
	HMR_52("HMR-52", "HMR52_Name", false),
	HYPOTHETICAL_STORM("Hypothetical Storm", "Hypothetical_Name", false),
	INVERSE_DISTANCE("Inverse Distance Squared", "Inverse_Name", false),
	NONE_PRECIP("No Precipitation", "No_Precip_Name", false),
	SCS_STORM("SCS Storm", "SCS_Name", false),
	SPECIFIED_AVERAGE("Specified Average", "Hyeto_Name", false),
	STANDARD_PROJECT("Standard Project Storm", "SPS_Name", false),
	WEIGHTED_GAGES("Weighted Gages", "Gages_Name", false),
	INTERPOLATED("Interpolated", "InterpolationPrecip_Name", false),
	/**
	 * Both lookups return this for an unmatched name.
	 */
	UNDEFINED_PRECIP("Undefined", "UndefinedPrecip_Name", false);

	private final String _string;
	private final String _displayStringKey;
	private final boolean _isGridded;

	PrecipMethodType(String name, String key, boolean isGridded)
	{
		_string = name;
		_displayStringKey = key;
		_isGridded = isGridded;
	}

	/**
	 * Declares whether the method uses gridded precipitation.
	 *
	 * @return true if the method is gridded
	 */
	public boolean isGridded()
	{
		return _isGridded;
	}

	/**
	 * The gridded methods read their values during the run, so a run may skip computing them
	 * beforehand.
	 *
	 * @return true if the method is gridded; see isGridded
	 */
	public boolean isSkippable()
	{
		return isGridded();
	}

	/**
	 * @return true if the method's values may go uncomputed before a run; see isSkippable
	 */
	public boolean isOptional()
	{
		return isSkippable();
	}

	/**
	 * Returns the internal name of the precip method, which is not translated.
	 *
	 * @return the internal name
	 */
	@Override
	public String toString()
	{
		return _string;
	}

	/**
	 * Returns the precip method with this name.
	 *
	 * @param name    - internal name of the precip method
	 * @return corresponding precip method
	 */
	public static PrecipMethodType fromDescription(String name)
	{
		for (PrecipMethodType type : PrecipMethodType.values())
		{
			// Case-insensitive; a null name matches nothing and gives UNDEFINED_PRECIP.
			if (type._string.equalsIgnoreCase(name))
			{
				return type;
			}
		}
		return UNDEFINED_PRECIP;
	}

	public static Vector<String> getSelectableNames()
	{
		PrecipMethodType[] methods = PrecipMethodType.values();
		// excluding SCS, no-precip and undefined; no-precip is put first afterwards
		Vector<String> names = new Vector<String>(methods.length);

		for (PrecipMethodType type : EnumSet.complementOf(EnumSet.of(NONE_PRECIP, UNDEFINED_PRECIP, SCS_STORM)))
		{
			names.add(type.getDisplayName());
		}
		if (!DataStore.isInitialized())
		{
		}
		// Sorting happens before NONE_PRECIP is inserted, so it stays at index 0 whatever the
		// comparator does.
		names.sort(DataPaths.getNameComparator());
		names.add(0, NONE_PRECIP.getDisplayName());
		return names;
	}

	/**
	 * Returns the current language display name.
	 * @return display name
	 */
	@Override
	public String getDisplayName()
	{
		return Messages.getString(_displayStringKey);
	}

	/**
	 * Returns the precip method with this display name.
	 *
	 * @param name    - display name of the precip method
	 * @return corresponding precip method
	 */
	public static PrecipMethodType fromDisplayName(String name)
	{
		for (PrecipMethodType type : PrecipMethodType.values())
		{
			// Compares with the display name in the current language, so a name in another
			// language does not match; a null name throws NullPointerException.
			if (name.equalsIgnoreCase(Messages.getString(type._displayStringKey)))
			{
				return type;
			}
		}
		return UNDEFINED_PRECIP;
	}

	/**
	 * Only the listed methods build an input parameter, and NONE_PRECIP gives null. Every other
	 * type, such as FREQ_HYPOTHETICAL, INVERSE_DISTANCE, STANDARD_PROJECT or INTERPOLATED, throws
	 * IllegalArgumentException.
	 */
	public static Parameter<?> createInput(PrecipMethodType method, String componentName, int outFlag)
	{
		Parameter<?> result = null;
		
		switch (method)
		{
		case GRIDDED_PRECIP:
			result =  GriddedPrecip.createParameter(componentName, outFlag);
			break;
		case METSIM_PRECIP:
			result =  MetSimPrecip.createParameter(componentName, outFlag);
			break;
		case HMR_52:
			result =  Hmr52Precip.createParameter(componentName, outFlag);
			break;
		case HYPOTHETICAL_STORM:
			result = HypotheticalStorm.createParameterByName(componentName, outFlag);
			break;
		case NONE_PRECIP:
			result = null;
			break;
		case SCS_STORM:
			result = ScsStorm.createParameter(componentName, outFlag);
			break;
		case SPECIFIED_AVERAGE:
			result = SpecifiedAveragePrecip.createParameter(componentName, outFlag);

			break;
		case WEIGHTED_GAGES:
			result = WeightedGagesPrecip.createParameter(componentName, outFlag);
			break;
		default:
			throw new IllegalArgumentException("method = " + method);
		}
		return result;
	}

	/**
	 * Returns the category of these methods.
	 *
	 * @return the precipitation category
	 */
	@Override
	public ElementType getElementType()
	{
		return ElementType.PRECIP;
	}
}
