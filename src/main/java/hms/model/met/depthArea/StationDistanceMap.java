/*
 * Keeps, per station name, a length built from a station distance in the unit given at
 * construction, and returns it converted to millimetres.
 */
package hms.model.met.depthArea;

import hms.common.station.StationDistance;

import java.util.HashMap;
import java.util.Map;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class StationDistanceMap
{
	private final Map<String, Quantity<Length>> distances;

	StationDistanceMap(StationDistance[] stats, Unit<Length> unit)
	{
		distances = new HashMap<>();
		// A repeated station name keeps only its last distance.
		for (StationDistance gs : stats)
		{
			String stationName = gs.getName();
			distances.put(stationName, Quantities.getQuantity(gs.getDistance(), unit));
		}
	}

	/**
	 * Get the depth for a station in millimeters.
	 *
	 * @param stationName
	 * @return depth
	 */
	Quantity<Length> getDepth(String stationName)
	{
		// An unknown name has no entry, so this throws NullPointerException; for example 1.5 m
		// comes back as 1500 mm.
		return distances.get(stationName).to(MetricPrefix.MILLI(Units.METRE));
	}

	void putDistance(String stationName, Quantity<Length> dist)
	{
		distances.put(stationName, dist);
	}
}
