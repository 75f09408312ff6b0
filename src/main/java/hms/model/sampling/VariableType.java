package hms.model.sampling;

/**
 * What an analysis variable samples: a parameter of a basin element, of the elements of a zone,
 * of one of the meteorologic model's components, or of the compute specification itself. The
 * meteorologic and compute specification variables are told apart by their target name, which is
 * the label of their type.
 */
public enum VariableType {

	BASIN_ELEMENT("Basin Element"),
	ZONE("Zone"),
	PRECIP("Precipitation"),
	ET("Evapotranspiration"),
	SHORTWAVE_RADIATION("Shortwave Radiation"),
	LONGWAVE_RADIATION("Longwave Radiation"),
	SNOW("Snowmelt"),
	COMPUTE_SPEC("Compute Specification");

	/** The text shown for the type, and the target name of the non-element types. */
	private final String label;

	VariableType(String label) {
		this.label = label;
	}

	/**
	 * @return the text shown for this type
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Finds the type of a variable from its target name. A name equal, ignoring case, to the
	 * label of a meteorologic or compute specification type gives that type; any other name is
	 * taken as a basin element. Zones are never found here, because a zone target is recognised
	 * by the zone configuration that goes with it.
	 *
	 * @param targetName the name of the sampled target
	 * @return the type of the variable
	 */
	public static VariableType fromTargetName(String targetName) {
		for (VariableType type : values()) {
			if (type != BASIN_ELEMENT && type != ZONE && type.label.equalsIgnoreCase(targetName)) {
				return type;
			}
		}
		return BASIN_ELEMENT;
	}
}
