package hms.util;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.model.data.DataStore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Utility class for working with numbers.
 *
 */
public class NumberUtils {

	public static List<Float> toFloatList(float[] arr) {
		List<Float> list = new ArrayList<>(arr.length);
		for (float x : arr) {
			list.add(x);
		}
		return list;
	}

	/**
	 * Null elements are dropped, so the array can be shorter than the list.
	 */
	public static float[] toFloatArray(List<Float> list) {
		List<Float> notNulls = list.stream()
			.filter(Objects::nonNull)
			.toList();
		float[] arr = new float[notNulls.size()];
		for (int i = 0; i < notNulls.size(); i++) {
			arr[i] = notNulls.get(i);
		}
		return arr;
	}

	/**
	 * Normalizes the specified number text for display by removing spurious characters
	 * and adjusting the decimal separator for the configured number format.
	 *
	 * Note: This should only be used to fix input strings.  Use one of the formatter
	 *       methods to format an non-string object as a text string.
	 *
	 * @param input a string that can be converted to a floating point number
	 * @return the reformatted number text
	 */
	public static String normalizeNumberText(String input) {
		// Null, the literal text "null" and blank input all give the empty string.
		if ((input == null) || input.equals("null") || input.isBlank()) {
			return "";
		}

		// Only digits, signs, separators, spaces and exponent letters are parsed; anything else
		// comes back unchanged.
		if (!input.matches("^[eE0-9-+,. ]+$")) {
			// If we see anything other than a digit, we will not attempt to parse it.  We can't tell what
			// the client is trying to say, so we will keep it as is.
			return input;
		}

		// First we remove all the spaces.
		String normalized = input.replace(" ", "");

		// Scientific notation is handled separately.
		if ((normalized.contains("E")) || (normalized.contains("e"))) {
			return normalizeDecimal(normalized);
		}

		// Grouping separators go before parsing: under option 2, "1,234.5" becomes "1234.5".
		int units = DataStore.getInstance().getNumberFormatOption();
		normalized = stripSeparator(normalized, units);

		ParameterValue pval = new ParameterValue();
		pval.setValue(normalized, units);
		normalized = toDisplayString(pval.value());

		return normalized;
	}

	/**
	 * Formats the given value for display using the current configuration.
	 * @param value the value
	 * @return the formatted <code>value</code>, or the empty string if it is undefined
	 */
	public static String toDisplayString(double value) {
		// NaN and -Float.MAX_VALUE both count as undefined and display as empty text.
		if (Double.isNaN(value) || (value == -Float.MAX_VALUE)) {
			return "";
		}

		// Cut the precision at 7 decimal places.
		value = BigDecimal.valueOf(value).setScale(7, RoundingMode.HALF_UP).doubleValue();

		// Places are counted on the rounded value: 0.12345678 becomes 0.1234568, giving 7 places.
		int precision = countDecimalPlaces(value);
		HecDouble hdbl = new HecDouble(value, precision);

		ParameterValue pval = new ParameterValue();
		pval.setValue(hdbl);

		return pval.toString();
	}

	/**
	 * Formats the given <code>pval</code> for display using the current configuration.
	 * @param pval the parameter value
	 * @return the formatted <code>pval</code>
	 */
	public static String formatHecDouble(HecDouble pval) {
		return toDisplayString(pval.value());
	}

	public static HecDouble parseHecDouble(String text) {
		int units = DataStore.getInstance().getNumberFormatOption();

		ParameterValue pval = new ParameterValue();
		String normalized = normalizeNumberText(text);
		pval.setValue(normalized, units);
		return new HecDouble(pval.getRawValue());
	}

	public static double parseDouble(String text) {
		// A null text throws NullPointerException; blank or unparsable text gives NaN.
		if (text.isBlank()) {
			return Double.NaN;
		}

		try {
			ParameterValue pval = new ParameterValue();
			int units = DataStore.getInstance().getNumberFormatOption();
			pval.setValue(text, units);
			return pval.value();
		} catch (NumberFormatException e) {
			// Replace an invalid user input value with NaN.
			return Double.NaN;
		}
	}

	/**
	 * Normalizes the text form of the given object as number text.
	 * @param obj the object to format
	 * @return the normalized number text
	 * @see #normalizeNumberText(String)
	 */
	public static String formatObject(Object obj) {
		return normalizeNumberText(String.valueOf(obj));
	}

	public static String formatFloat(float value, int numdecimals) {
		return formatFixed(value, numdecimals);
	}

	public static String formatFixed(double value, int numdecimals) {
		int unit = DataStore.getInstance().getNumberFormatOption();
		// Option 1 uses a comma as the decimal separator, any other option a period. With grouping
		// off, 1234.5 at 2 places under option 1 gives "1234,50".
		int m = (unit == 1) ? ',' : '.';

		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator((char) m);

		DecimalFormat fmt = new DecimalFormat();
		fmt.setGroupingUsed(false);
		fmt.setDecimalFormatSymbols(symbols);
		fmt.setRoundingMode(RoundingMode.HALF_UP);
		fmt.setMaximumFractionDigits(numdecimals);
		fmt.setMinimumFractionDigits(numdecimals);
		return fmt.format(value);
	}

	/**
	 * Returns the number of decimal places in the specified value.
	 * @param value the value
	 * @return the number of decimal places; or 0 if the value is an integer
	 * @see #adjustPrecision(HecDouble, double)
	 */
	public static int countDecimalPlaces(double value) {
		String valtext = Double.toString(value);
		// Double.toString uses E notation for magnitudes below 1e-3 or from 1e7 up. For large
		// whole numbers like 1.0E10 the stripped scale is negative, so max reports 0.
		if (valtext.contains("E")) {
			// Use BigDecimal if the value uses scientific notation.  This
			// will keep us out of trouble if the value is very large.
			BigDecimal bd = BigDecimal.valueOf(value);
			bd = bd.stripTrailingZeros();
			return Math.max(bd.scale(), 0);
		} else {
			// Plain notation always has a fractional part: "2.25" splits into "2" and "25", giving
			// 2.
			String[] vals = valtext.split("\\.");
			return (vals.length == 2) ? vals[1].length() : 0;
		}
	}

	/**
	 * Returns the number of decimal places to set for the resulting <code>HecDouble</code>.
	 * <p>
	 * This method takes into account the magnitudes of <code>hd</code>'s current value and the input
	 * value <code>newval</code>.  If the magnitude of the new value is smaller than that of the current
	 * value, the number of decimal places increases by the difference in the magnitudes; if it is
	 * larger, the number of decimal places decreases.  The result is kept between 0 and 9.
	 * </p>
	 * <p>
	 * Example use together with {@link #parseHecDouble(String)}:
	 * </p>
	 * <pre>
	 *     String oldText = ...;
	 *     HecDouble hd = parseHecDouble(oldText);
	 *     String newText = ...;
	 *     double newValue = parseDouble(newText);
	 *     hd.setPrecision(NumberUtils.adjustPrecision(hd, newValue));
	 * </pre>
	 * <p>
	 * Note that this method will have no impact when the magnitude of the new value is the same as the
	 * magnitude of the current value.
	 * </p>
	 * <p>Examples:</p>
	 *
	 * <table frame="box" border="1" cellspacing="0">
	 * <thead>
	 * <tr><th>currentValue</th><th>currentPrecision</th><th>newValue</th><th>newPrecision</th></tr>
	 * </thead>
	 * <tbody>
	 * <tr><td>0.125</td><td>3</td><td>1.25</td><td>2</td></tr>
	 * <tr><td>1.25</td><td>2</td><td>0.125</td><td>3</td></tr>
	 * <tr><td>0.125</td><td>3</td><td>12.5</td><td>1</td></tr>
	 * <tr><td>125.0</td><td>1</td><td>12.5</td><td>2</td></tr>
	 * <tr><td>0.125</td><td>2</td><td>123.45</td><td>0</td></tr>
	 * <tr><td>0.125</td><td>3</td><td>-0.00125</td><td>5</td></tr>
	 * <tr><td>0.125</td><td>3</td><td>-0.0125</td><td>4</td></tr>
	 * <tr><td>0.123456</td><td>6</td><td>Double.MAX_VALUE</td><td>0</td></tr>
	 * </tbody>
	 * </table>
	 * 
	 * @param hd the current HecDouble value
	 * @param newval the new value of <code>hd</code>
	 * @return the number of decimal places to set for <code>hd</code>
	 * @see #countDecimalPlaces(double)
	 * @see #parseHecDouble(String)
	 */
	public static int adjustPrecision(HecDouble hd, double newval) {
		int newprecision = hd.precision();
		double value = hd.value();

		// Precision stays unchanged for a negative precision, a zero or non-finite new value, a
		// non-finite current value, or a current value within 1e-10 of zero.
		if ((newprecision >= 0) && (newval != 0.0) && Double.isFinite(newval) && Double.isFinite(value)) {
			if (Math.abs(value) > 1e-10) {
				int newmagnitude = NumberUtils.magnitude(newval);
				int oldmagnitude = NumberUtils.magnitude(value);
				// Shifts places by the magnitude difference, clamped to 0..9: 0.125 has magnitude
				// 0 and 12.5 has 2, so 3 places become 1.
				newprecision = Math.min(9, Math.max(0, newprecision + oldmagnitude - newmagnitude));
			}
		}

		return newprecision;
	}

	/**
	 * Digits left of the decimal point: 12.5 gives precision 3 minus scale 1 = 2, 0.125 gives 3 -
	 * 3 = 0, and 0.00125 gives 3 - 5 = -2.
	 */
	private static int magnitude(double value) {
		BigDecimal bd = BigDecimal.valueOf(Math.abs(value));
		return bd.precision() - bd.scale();
	}

	public static float roundFloat(float value, int precision) {
		// NaN and infinities come back unchanged since BigDecimal cannot hold them.
		if (Float.isFinite(value)) {
			return BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP).floatValue();
		} else {
			return value;
		}
	}

	public static double roundDouble(double value, int precision) {
		return roundDoubleMode(value, precision, RoundingMode.HALF_UP);
	}

	public static double roundDoubleMode(double value, int precision, RoundingMode mode) {
		if (Double.isFinite(value)) {
			return BigDecimal.valueOf(value).setScale(precision, mode).doubleValue();
		} else {
			return value;
		}
	}

	/**
	 * Removes the grouping separator character of the given number format option from the input string.
	 * @param text the original string containing a potentially localized number
	 * @param units the configured number format option
	 * @return the formatted number text            
	 */
	public static String stripSeparator(String text, int units) {
		if (text != null) {
			// Option 2 treats the comma as grouping and option 1 the period; any other option
			// leaves the text as is.
			if (units == 2) {
				text = text.replace(",", "");
			} else if (units == 1) {
				text = text.replace(".", "");
			}
		}

		return text;
	}

	/**
	 * Under option 1 the comma is the decimal point, so it is swapped to a period for
	 * Double.parseDouble and back afterwards: "1,5E3" becomes "1500,0".
	 */
	private static String normalizeDecimal(String text) {
		int unitOption = DataStore.getInstance().getNumberFormatOption();
		text = stripSeparator(text, unitOption);

		boolean ismetric = unitOption == 1;
		if (ismetric) {
			text = text.replace(",", ".");
		}

		try {
			double num = Double.parseDouble(text);
			text = Double.toString(num);
		} catch (NumberFormatException e) {
			return text;
		}

		if (ismetric) {
			text = text.replace(".", ",");
		}

		return text;
	}

	public static double[] toDoubleArray(float[] vals) {
        double[] dvals = new double[vals.length];
        for (int i = 0; i < vals.length; i++) {
            dvals[i] = vals[i];
        }
        return dvals;
    }

	public static float[] toFloatArray(double[] vals) {
        float[] fvals = new float[vals.length];
        for (int i = 0; i < fvals.length; i++) {
            // Narrowing to float loses precision, and values beyond float range become infinity.
            fvals[i] = (float)vals[i];
        }
        return fvals;
    }

}
