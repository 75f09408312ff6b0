package hms.model.data;

import hms.model.basin.SoilMoistureUnit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The soil moisture units of the open project, by name. A basin file's block of a unit fills the
 * unit of that name; every basin model that names the unit shares it.
 */
public class SoilMoistureUnits {

	/** The units, by name in lower case, since unit names match without regard to case. */
	private final Map<String, SoilMoistureUnit> units = new ConcurrentHashMap<>();

	/**
	 * @param name a unit's name
	 * @return the unit of that name, made when first named; null for a blank name
	 */
	public SoilMoistureUnit getUnit(String name) {
		if (name == null || name.isBlank()) {
			return null;
		}
		String trimmed = name.trim();
		return units.computeIfAbsent(trimmed.toLowerCase(), key -> new SoilMoistureUnit(trimmed));
	}
}
