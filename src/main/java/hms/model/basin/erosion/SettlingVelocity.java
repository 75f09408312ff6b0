package hms.model.basin.erosion;

import hms.MessagePoster;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The class encapsulates the settling velocity of sediment particles (Kumbhakar).
 *
 */
@SuppressWarnings("serial")
public class SettlingVelocity extends SettlingVelocityBase {

	/**
	 * Constructor.
	 *
	 * @param parent Parent basin element
	 */
	SettlingVelocity(hms.model.basin.BasinElement parent) {
		super(parent);
	}

	/** Returns the settling-velocity computational method. */
	@Override
	public SettlingMethod getMethod() {
		return SettlingMethod.KUMBHAKAR;
	}

	/**
	 * Validates this object s data.
	 *
	 * @return The number of data entry errors detected.
	 */
	@Override
	public int validate(MessagePoster poster) {
		// This method has no parameters of its own, so validation always reports zero errors.
		return 0;
	}

	@Override
	public void readLines(List<ParameterLine> lines) {
		int numberLines = lines.size();

		for (int i = 0; i < numberLines; i++) {
			ParameterLine line = lines.get(i);
			if (line.done) {
				continue;
			}

			// Only the end marker is consumed. Every other line stays unmarked for other readers.
			if (line.key.equalsIgnoreCase("EndSettlingVelocity")) {
				line.done = true;
				break;
			}
		}

	}

	@Override
	public void print(PrintWriter pw) {

		// Base fields print first so the end marker comes last.
		super.print(pw);
		pw.println("     " + "End Settling Velocity:");
	}

	/**
	 * Compute the settling velocity, corrected for the sediment concentration.
	 *
	 * @param ct         ComponentType
	 * @param depth      Value passed to the base velocity, scaled by 1/1000 in the correction
	 * @param diameter   Value passed to the base velocity
	 * @param deltaT     Value passed to the base velocity and the viscosity
	 *
	 * @return The settling velocity
	 */
	@Override
	public double computeVelocity(ComponentType ct, double depth, double diameter, double deltaT) {
		// The grains' density, kg/m3, so d / 1000.0 - 1.0 below is their submerged specific gravity.
		double d = SPECIFIC_GRAVITY * 1000.0;
		double conc = getCoefficient();

		double ws = computeBaseVelocity(ct, depth, diameter, deltaT);

		double alpha = 1.0;
		// With no concentration, alpha stays 1.0 and the base velocity is returned unchanged.
		if (conc > 0) {
			double rhoW = 1000.0;
			double fracVolSediment = conc * (d / 1000.0 - 1.0);
			double Rf = ws * (depth / 1000.0) / SedimentEquations.Hydraulics.viscosity(deltaT) / fracVolSediment;
			double YRF = 1.0 - 0.83 * Math.exp(-3.84 * Math.pow(Rf, 0.45));
			double an = 2.41 - 2.0 * Math.log(YRF);
			// For Rf >= 0, YRF lies in [0.17, 1), so an lies in (2.41, 5.95]. Example: conc 0.1
			// with an 4 gives alpha = 0.9^4 ≈ 0.656.
			alpha = Math.pow(1.0 - conc, an);
		}
		double wsrh = alpha * ws;

		return wsrh;
	}
}
