/*
 * Lists the precipitation disaggregation choices, each pairing an untranslated internal name with
 * a message key whose text is looked up anew on each getDisplayName call; UNDEFINED is the
 * fallback of both lookups and the only value isDefined rejects.
 */
package hms.model.met.depthArea;

import hms.Messages;
import hms.model.NamedOption;

public enum DisaggMethod implements NamedOption
{
	BOHN_2019("Bohn et al. 2019", "MetSimPrecip_Disagg_Bohn_Name"),
	UNDEFINED("Undefined", "UndefinedValueKey");

	private final String internalString;
	private final String displayStringKey;

	DisaggMethod(String value, String key)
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

	/**
	 * Matches ignoring case in declaration order; a null or unknown name yields UNDEFINED rather
	 * than null.
	 */
	public static DisaggMethod fromInternalString(String name)
	{
		for (DisaggMethod storm : DisaggMethod.values())
		{
			if (storm.getInternalName().equalsIgnoreCase(name))
			{
				return storm;
			}
		}
		return UNDEFINED;
	}

	public static DisaggMethod fromDisplayName(String name)
	{
		for (DisaggMethod characteristic : DisaggMethod.values())
		{
			if (characteristic.getDisplayName().equalsIgnoreCase(name))
			{
				return characteristic;
			}
		}
		return UNDEFINED;
	}
}
