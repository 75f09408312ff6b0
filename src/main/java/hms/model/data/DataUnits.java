package hms.model.data;

import hec.heclib.dss.HecDataConversion;

/**
 * The units of a computed quantity in the two unit systems: the SI label, the English label and
 * how SI values become English ones. Most quantities scale by a factor; temperatures also shift
 * their zero.
 */
public class DataUnits {

	/** Degrees Fahrenheit per degree Celsius, the factor of temperature differences. */
	public static final double DEGREE_SCALE = 1.8;

	/** A quantity without units, the same in both systems. */
	public static final DataUnits DIMENSIONLESS = new DataUnits("", "", 1.0);

	private final String siLabel;
	private final String usLabel;
	private final double factor;
	private final boolean temperature;

	/**
	 * @param siLabel the SI units, as .dss records name them
	 * @param usLabel the English units
	 * @param factor English value of one SI unit
	 */
	public DataUnits(String siLabel, String usLabel, double factor) {
		this(siLabel, usLabel, factor, false);
	}

	/**
	 * Units of a temperature, degrees Celsius and Fahrenheit.
	 *
	 * @param siLabel the SI units
	 * @param usLabel the English units
	 * @param temperature true: English values are 1.8 times the SI values plus 32
	 */
	public DataUnits(String siLabel, String usLabel, boolean temperature) {
		this(siLabel, usLabel, DEGREE_SCALE, temperature);
	}

	/**
	 * @param original the units copied
	 */
	public DataUnits(DataUnits original) {
		this(original.siLabel, original.usLabel, original.factor, original.temperature);
	}

	private DataUnits(String siLabel, String usLabel, double factor, boolean temperature) {
		this.siLabel = siLabel;
		this.usLabel = usLabel;
		this.factor = factor;
		this.temperature = temperature;
	}

	/** @return the SI units */
	public String getSiLabel() {
		return siLabel;
	}

	/** @return the English units */
	public String getUsLabel() {
		return usLabel;
	}

	/** @return the SI units, as a field labels its values */
	public String label() {
		return siLabel;
	}

	/**
	 * Converts values in place to a unit system.
	 *
	 * @param values values in the other system
	 * @param unitSystem 1 to convert SI values to English, 2 to convert English values to SI
	 */
	public void convert(float[] values, int unitSystem) {
		for (int i = 0; i < values.length; i++) {
			values[i] = (float) convert(values[i], unitSystem);
		}
	}

	/**
	 * @param value a value in the other system
	 * @param unitSystem 1 to convert an SI value to English, 2 to convert an English value to SI
	 * @return the value in the unit system asked for; the missing-value marker stays as it is
	 */
	public double convert(double value, int unitSystem) {
		if (value == DataRecord.UNDEFINED || Double.isNaN(value) || value == -Float.MAX_VALUE) {
			return value;
		}
		double offset = temperature ? 32.0 : 0.0;
		return unitSystem == 1 ? value * factor + offset : (value - offset) / factor;
	}

	// ----------------------------------------------------------------------
	// Conversion factors between unit codes
	// ----------------------------------------------------------------------

	/**
	 * The factor that takes values in one unit to another, by the codes of the conversion tables:
	 * 120 and 220, for example, are the SI and English units of flow.
	 *
	 * @param from the code of the units converted from
	 * @param to the code of the units converted to
	 * @return the factor
	 */
	public static double conversionFactor(int from, int to) {
		return HecDataConversion.conversionFactor(from, to);
	}

	/**
	 * @param from the code of the units converted from
	 * @param to the code of the units converted to
	 * @return the factor, as {@link #conversionFactor(int, int)}
	 */
	public static double factor(int from, int to) {
		return conversionFactor(from, to);
	}

	/**
	 * @param from the code of the units converted from
	 * @param to the code of the units converted to
	 * @return the factor, as {@link #conversionFactor(int, int)}
	 */
	public static double getConversionFactor(int from, int to) {
		return conversionFactor(from, to);
	}

	/**
	 * @param from the code of the units converted from
	 * @param to the code of the units converted to
	 * @return the factor, as {@link #conversionFactor(int, int)}
	 */
	public static double getScale(int from, int to) {
		return conversionFactor(from, to);
	}

	/**
	 * @param from the code of the units converted from
	 * @param to the code of the units converted to
	 * @return the factor, as {@link #conversionFactor(int, int)}
	 */
	public static double randomBetween(int from, int to) {
		return conversionFactor(from, to);
	}
}
