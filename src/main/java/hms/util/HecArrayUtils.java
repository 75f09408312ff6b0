package hms.util;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

public class HecArrayUtils {
	/**
	 * Creates a {@link HecTimeArray} containing the specified {@link HecTime} values.
	 * @param hts the {@link HecTime} values
	 * @return the newly created {@link HecTimeArray} object
	 */
	public static HecTimeArray toHecTimeArray(HecTime... hts) {
		HecTimeArray hta = new HecTimeArray(hts.length);
		// The array is sized to the argument count, so a call with no arguments gives an empty
		// array.
		for (int i = 0; i < hta.numberElements(); i++) {
			hta.set(i, hts[i]);
		}
		return hta;
	}

	/**
	 * Creates a {@link HecDoubleArray} containing the specified {@link HecDouble} values.
	 * <p>
	 * This method finds the greatest precision in <code>hds</code>, and sets the resulting
	 * {@link HecDoubleArray} precision to that value.
	 * </p>
	 * @param hds the {@link HecDouble} values
	 * @return the newly created {@link HecDoubleArray} object
	 */
	public static HecDoubleArray toHecDoubleArray(HecDouble... hds) {
		HecDoubleArray hda = new HecDoubleArray(hds.length);
		int prec = 0;
		for (int i = 0; i < hda.numberElements(); i++) {
			// The array precision is the largest element precision and never below 0: precisions 1
			// and 3 give 3. A null element throws NullPointerException.
			prec = Math.max(hds[i].precision(), prec);
			hda.set(i, hds[i]);
		}
		hda.setPrecision(prec);
		return hda;
	}

	/**
	 * Counts the missing entries of an array: the data files' missing-value marker
	 * ({@link HecDouble#UNDEFINED}) and NaN.
	 * @param values the values, may be null
	 * @return the number of missing entries, 0 for null
	 */
	public static int countMissing(double[] values) {
		int count = 0;
		if (values != null) {
			for (double value : values) {
				if (value == HecDouble.UNDEFINED || Double.isNaN(value)) {
					count++;
				}
			}
		}
		return count;
	}
}
