package hms.model.met.depthArea;

import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

/**
 * The parameters of a hypothetical storm and of its depth-area reduction, and those of an HMR-52
 * storm. Files keep each under its internal name; the key read back is that name with its blanks
 * removed.
 */
public enum ParamId implements ModelOption
{
	/** the area the storm covers */
	STORM_AREA("Storm Area", 0),
	/** the point depth of the storm */
	STORM_DEPTH("Storm Depth", 1),
	/** the normalization factor n of the parametric reduction */
	NORMALIZATION_FACTOR("Normalization Factor", 2),
	/** the constant exponent D of the parametric reduction */
	CONSTANT_EXPONENT("Constant Exponent", 3),
	/** the dynamic exponent r of the parametric reduction */
	DYNAMIC_EXPONENT("Dynamic Exponent", 4),
	/** the holder exponent e of the parametric reduction */
	HOLDER_EXPONENT("Holder Exponent", 5),
	/** the grid of the spatial pattern */
	SPATIAL_PATTERN_GRID("Spatial Pattern Grid", 6),
	/** the temporal pattern of the storm */
	STORM_PATTERN("Storm Pattern", 7),
	/** the curve of the user-specified reduction */
	STORM_AREA_REDUCTION_CURVE("Storm Area Reduction Curve", 8),
	/** the X coordinate of the center of an HMR-52 storm */
	STORM_CENTER_X("Storm Center X-coordinate", 9, PrecipMethodType.HMR_52),
	/** the Y coordinate of the center of an HMR-52 storm */
	STORM_CENTER_Y("Storm Center Y-coordinate", 10, PrecipMethodType.HMR_52),
	/** the orientation of the long axis of an HMR-52 storm, in degrees clockwise from north */
	STORM_ORIENTATION("Storm Orientation", 11, PrecipMethodType.HMR_52),
	/** a key that names no parameter */
	UNDEFINED("Undefined", -1);

	private final String internalName;
	private final int index;
	private final PrecipMethodType category;

	ParamId(String internalName, int index)
	{
		this(internalName, index, PrecipMethodType.HYPOTHETICAL_STORM);
	}

	ParamId(String internalName, int index, PrecipMethodType category)
	{
		this.internalName = internalName;
		this.index = index;
		this.category = category;
	}

	@Override
	public String getInternalName()
	{
		return internalName;
	}

	@Override
	public int getIndex()
	{
		return index;
	}

	@Override
	public String getDisplayName(boolean expanded)
	{
		return internalName;
	}

	@Override
	public CategoryType getCategory()
	{
		return category;
	}

	/**
	 * Matches a key read from a file, with or without blanks, ignoring case.
	 *
	 * @param key the key
	 * @return the parameter of that key, or UNDEFINED
	 */
	public static ParamId fromString(String key)
	{
		String text = key == null ? "" : StringUtil.removeBlanks(key);
		for (ParamId id : values())
		{
			if (StringUtil.removeBlanks(id.internalName).equalsIgnoreCase(text))
			{
				return id;
			}
		}
		return UNDEFINED;
	}

	/**
	 * @param key a key read from a file
	 * @return the parameter of that key, or UNDEFINED; see fromString
	 */
	public static ParamId fromKey(String key)
	{
		return fromString(key);
	}
}
