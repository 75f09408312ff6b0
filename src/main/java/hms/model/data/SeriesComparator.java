package hms.model.data;

import java.util.Comparator;

/**
 * Raw comparator that accepts only HmsTimeSeries; any other argument throws ClassCastException.
 */
public class SeriesComparator  implements Comparator{

	/**
	   Compares two time series by the index of their series type.
	   @param c1 The first time series to compare
	   @param c2 The second to compare
	   @return The difference between the two series type indices
	*/
	public int compareStart( HmsTimeSeries c1, HmsTimeSeries c2) {
	    SeriesType stind1 = c1.getRecord().getSeriesType();
	    SeriesType stind2 = c2.getRecord().getSeriesType();
	    // Orders by ascending type index; for example, indices 2 and 5 give -3.
	    return stind1.getIndex() - stind2.getIndex();
	}	
	
	@Override
	public int compare(Object s1, Object s2) {
		return compareStart((HmsTimeSeries) s1, (HmsTimeSeries) s2);
	}

}
