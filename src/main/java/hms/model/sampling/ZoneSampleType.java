package hms.model.sampling;

/**
 * The sample type
 * <pre>
 *      Single Value  (Data for each zone comes from one data point)
 *      Multiple      (A value for each zone comes from multiple data points)
 * </pre>
 */

public enum ZoneSampleType
{
	MULTIPLE ("Multiple Value", "ZoneSampleType_Multiple"),
	SINGLE("Single Value", "ZoneSampleType_Single"),
	UNDEFINED("Undefined", "");

	private String _internalName;
	private String _displayStringKey;

	ZoneSampleType(String internalName, String displayName) 
	{
		_internalName = internalName;
		_displayStringKey = displayName;
	}
	
	public String toString() {    	     	                        
    	return _internalName;
    }

	/**
	 * Matches against the display name passed to the constructor, ignoring case, not against the
	 * constant name. Null or unmatched text yields UNDEFINED.
	 */
	public static ZoneSampleType fromString(String txt) 
	{
		ZoneSampleType ret = ZoneSampleType.UNDEFINED;
		ZoneSampleType[] values = ZoneSampleType.values();
		for( int i=0; i<values.length; ++i )
		{
			if( values[i].toString().equalsIgnoreCase(txt) )
			{
				return values[i];
			}
		}
		return ret;
	}

}
