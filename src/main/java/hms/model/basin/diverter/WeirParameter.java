package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;

import hms.Displayable;
import hms.Messages;
import hms.ParameterValue;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.NumberUtils;
import hms.util.StringUtil;

/** Labels and display name for Lateral Weir Diversion method parameters */
public enum WeirParameter implements ModelOption, Displayable
{
	/** The weir coefficient */
	WEIR_COEFFICIENT("Weir Coefficient", "LWDWeirCoefficient", 0),
	/** The weir elevation */
	WEIR_ELEVATION ("Weir Elevation", "LWDWeirElevation", 1),
	/** The weir length */
	WEIR_LENGTH("Weir Length", "LWDWeirLength", 2),
	/** for getting parameter by name */
	UNDEFINED("Undefined", "Undefined", -1);

	private String _internalName;
	private String _displayStringKey;
	private String _noBlanksName;
	private int _orderIndex;

	/** Constructor.
	 * @param internalName the underlying name of this option
	 * @param displayStringKey the name to display to the user, used with Messages.get()
	 * @param orderIndex the order of this in the list
	 */
	private WeirParameter(String internalName, String displayStringKey, int orderIndex)
	{
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
		_noBlanksName = StringUtil.removeBlanks(internalName);
	}

/* ********* ModelOption Interface Methods ********** */
	@Override
	public String getInternalName() { return _internalName; }

	public String getNoBlanksName() { return _noBlanksName; }

	@Override
	public int getIndex() { return _orderIndex; }

/* ********* Displayable Interface Methods ********** */
	@Override
	public String getDisplayName(boolean showCategory)
	{
		// With showCategory false, the result is the localized parameter label alone.
		String category = "";
		if (showCategory) category = Messages.get("BRE_Name") + " - ";
		return category.concat(Messages.get(_displayStringKey));
	}

/* ********* CategoryType Interface Method ********** */
	@Override
	public CategoryType getCategory() { return DiversionType.LATERAL_WEIR; }

/* ********* Local Interface Method(s) ********** */
	public static WeirParameter forName(String name)
	{
		// Matching ignores case but compares against the blank-free internal name, so
		// "weircoefficient" matches and "Weir Coefficient" does not. A null or unknown name yields
		// UNDEFINED.
		for (WeirParameter p : values())
			if (p.getNoBlanksName().equalsIgnoreCase(name))
				return p;
		return UNDEFINED;
	}

	/** Returns the id parameter, converted to English units.
	 *  @param id the parameter*/
	@Override
	public HecDouble convertToEnglish(ParameterValue id)
	{
		HecDouble value = new HecDouble(id.getValue());
		// unit system 1 is English, 2 is SI metric
		int us = id.getUnitSystem();
		// Only the weir coefficient depends on the unit system. Elevation and length come back
		// unchanged, and so does a coefficient whose unit system is neither 1 nor 2.
		if (us == 1 ||
			!id.getParameter().equals(WEIR_COEFFICIENT))
			return value;
		// A weir coefficient scales with the square root of length, so English and SI values
		// differ by a factor of sqrt(0.3048 m/ft), about 0.5521.
		double v = id.getValue().value();
		if (us == 2)
		{
			// For example, 1.70 in SI becomes 1.70 / 0.5521, about 3.08 in English. The precision
			// is adjusted to suit the new magnitude.
			v = v/Math.sqrt(.3048);
			value.set(v, NumberUtils.adjustPrecision(id.getValue(), v));
		}
		return value;
	}

	/** Returns the id parameter, converted to Metric units.
	 *  @param id the parameter*/
	@Override
	public HecDouble convertToMetric(ParameterValue id)
	{
		HecDouble value = new HecDouble(id.getValue());
		// unit system 1 is English, 2 is SI metric
		int us = id.getUnitSystem();
		if (us == 2 ||
			!id.getParameter().equals(WEIR_COEFFICIENT))
			return value;
		double v = id.getValue().value();
		if (us == 1)
		{
			// For example, 3.08 in English becomes 3.08 * 0.5521, about 1.70 in SI.
			v =  v*Math.sqrt(.3048);
			value.set(v, NumberUtils.adjustPrecision(id.getValue(), v));
		}
		return value;
	}
}
