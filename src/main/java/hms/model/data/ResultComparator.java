package hms.model.data;

import java.util.Comparator;

/**
 * Orders spatial results as lists show them: by their own order, which is by variable type.
 */
public class ResultComparator implements Comparator<SpatialVariable> {

	@Override
	@SuppressWarnings("unchecked")
	public int compare(SpatialVariable a, SpatialVariable b) {
		return a.compareTo(b);
	}
}
