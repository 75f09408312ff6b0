package hms.model.met;

import java.util.Comparator;

/**
 * Orders by MetStation.compareWith; an argument that is not a MetStation throws ClassCastException.
 */
public class StationComparator implements Comparator {

	/**
	 * Compare two meteorological models.
	 *
	 * @param first  The first model.
	 * @param second The second model.
	 * @return 0 if the objects are equal, < 0 if first is
	 * alphabetically less than second, and > 0 if first is
	 * alphabetically greater than second
	 */
	public int compareStations(MetStation first, MetStation second) {
		return first.compareWith(second);
	}//end compareStations

	//----------------------------------------------------- Comparator
	@Override
	public int compare(Object o1, Object o2) {
		return compareStations((MetStation) o1,
				(MetStation) o2);
	}//end compare
}
