/*
 * Lists how a storm characteristic may be given: a fixed value, an annual pattern or a grid, with
 * UNDEFINED as the fallback. Each constant holds an untranslated internal name and a message key
 * whose text is fetched on each getDisplayName call.
 */
package hms.model.met.depthArea;

import hms.Messages;
import hms.model.NamedOption;

public enum StormCharacteristic implements NamedOption
{
	FIXED_VALUE("Fixed Value", "MetSimPrecip_StormCharacteristic_FixedValue_Name"),
	ANNUAL_PATTERN("Annual Pattern", "MetSimPrecip_StormCharacteristic_AnnualPattern_Name"),
	GRID("Grid", "MetSimPrecip_StormCharacteristic_Grid_Name"),
	UNDEFINED("Undefined", "UndefinedValueKey");

	private final String internalString;
	private final String displayStringKey;

	StormCharacteristic(String value, String key)
	{
		internalString = value;
		displayStringKey = key;
	}

	public String getDisplayName()
	{
		return Messages.getString(displayStringKey);
	}

	@Override
    public String getInternalName()
	{
		return internalString;
	}

	@Override
    public boolean isDefined()
	{
		return this != UNDEFINED;
	}

	public static StormCharacteristic fromInternalString(String name)
	{
		for (StormCharacteristic storm : StormCharacteristic.values())
		{
			if (storm.getInternalName().equalsIgnoreCase(name))
			{
				return storm;
			}
		}
		return UNDEFINED;
	}

	/**
	 * Compares against the text in the current language, so a display name from another language
	 * may fall back to UNDEFINED.
	 */
	public static StormCharacteristic fromDisplayName(String name)
	{
		for (StormCharacteristic characteristic : StormCharacteristic.values())
		{
			if (characteristic.getDisplayName().equalsIgnoreCase(name))
			{
				return characteristic;
			}
		}
		return UNDEFINED;
	}
}
