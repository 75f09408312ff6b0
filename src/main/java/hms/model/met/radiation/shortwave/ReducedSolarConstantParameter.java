package hms.model.met.radiation.shortwave;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * The options for modifying the radiation for a Reduced Solar Constant method
 */
public enum ReducedSolarConstantParameter implements ModelOption
{
	
	/**
	 * Option for setting the method to generate the solar declination.
	 */
	SOLAR_DECLINATION_METHOD("Solar Declination", "ReducedSolarConstantShortwave_SolarDeclination_Key", 0),

	/**
	 * Option for setting the method to generate the effect of the basin aspect.
	 */
	ASPECT_REDUCTION_METHOD("Aspect Reduction", "ReducedSolarConstantShortwave_AspectReduction_Key", 1),

	/**
	 * Option for setting the method to generate the earth's distance from the sun.
	 */
	EARTH_DISTANCE_REDUCTION_METHOD("Earth Distance Reduction", "ReducedSolarConstantShortwave_EarthDistanceReduction_Key", 2),

	/**
	 * Option for setting the method to generate the effect on atmospheric absorption.
	 */
	ATMOSPHERIC_ABSORPTION_METHOD("Atmospheric Absorption", "ReducedSolarConstantShortwave_AtmosphericAbsorption_Key", 3),

	/**
	 * Undefined option
	 */
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);


	/**
	 * The name of the option.
	 */
	private final String internalName;
	/**
	 * The name of the parameter used internally without any blanks.
	 */
	private final String noBlanksName;
	/**
	 * The key for displaying the name of the option to the user.
	 */
	private final String displayStringKey;
	/**
	 * The sequence in which the option should appear with respect to the other options.
	 */
	private final int orderIndex;


	/**
	 * Creates a new instance of the option.
	 * 
	 * @param internalName the {@link String} used internally with the software to make the description for the parameter
	 * @param displayStringKey the {@link String} used to look up the message to display to the user by the resource
	 *            bundle
	 * @param orderIndex the {@code int} index to indicate the order that should be displayed
	 *            with zero the first index
	 */
	ReducedSolarConstantParameter(String internalName, String displayStringKey, int orderIndex)
	{
		this.internalName = internalName;
		this.displayStringKey = displayStringKey;
		this.orderIndex = orderIndex;
		// For example, "Earth Distance Reduction" is stored as "EarthDistanceReduction".
		this.noBlanksName = StringUtil.removeBlanks(internalName);
	}


	/**
	 * Gets the name of the option used internally in the software.
	 * 
	 * @return a non-null {@link String} with the internal name
	 */
	@Override
	public String getInternalName()
	{
		return internalName;
	}


	/**
	 * Gets the order index to describe where this item should appear with respect to other parameters
	 * 
	 * @return the {@code int} index matching this index with {@code 0} the lowest value
	 */
	@Override
	public int getIndex()
	{
		// UNDEFINED uses -1, which sets it apart from the zero-based positions 0 to 3 of the four
		// real options.
		return orderIndex;
	}


	/**
	 * Gets the localized name of the parameter or option to display to the user.
	 * 
	 * @param withPrefix the {@code boolean} flag indicating if the localized method name followed by " - " should be
	 *            prepended to the display name
	 * @return a non-null {@code String} with the name of the parameter or option
	 */
	@Override
	public String getDisplayName(boolean withPrefix)
	{
		// With the prefix the result reads "<method name> - <option name>". Without it only the
		// option name is returned.
		String prefix = (withPrefix ? Messages.getString("ReducedSolarConstantShortwave_Name") + " - " : "");
		return prefix.concat(Messages.getString(displayStringKey));
	}


	/**
	 * Gets the category for this option or parameter.
	 * 
	 * @return the parameter category
	 */
	@Override
	public CategoryType getCategory()
	{
		// Every constant, including UNDEFINED, belongs to the reduced solar constant category.
		return ShortwaveMethodType.REDUCED_SOLAR_CONSTANT;
	}

}
