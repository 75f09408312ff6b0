package hms.results;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.io.PairedDataContainer;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class OptimizationVariableResult extends FrequencyParameters {
	private List<String> pathnames = new ArrayList<String>();
	private List<String> altPathnames = new ArrayList<String>();
	private String pathname2 = "";
	private String dssFileName2;
	private HecDouble value = new HecDouble();

	public List<String> getPathnames() {
		return pathnames;
	}

	public List<String> getAltPathnames() {
		return altPathnames;
	}

	private String getPathname2() {
		return pathname2;
	}

	void setPathname2(String _pathname2) {
		pathname2 = _pathname2;
	}

	void setDssFileName2(String s) {
		dssFileName2 = s;
	}

	protected void setValue(double _value) {
		// The value is stored with the second argument 2 passed through unchanged to HecDouble.
		value.set(_value, 2);
	}

	public HecDouble getFirstParameter() {
		// The single-curve parameter accessors are not supported for a paired data set; read
		// curves by number instead.
		throw new UnsupportedOperationException();
	}

	public HecDouble getSecondParameter() {
		throw new UnsupportedOperationException();
	}

	public String getParameterName() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the number of curves in the set.
	 * @return the number of curves in the set.
	 */
	public int getCount() {
		return getPathnames().size();
	}

	@Override
	public PairedDataContainer getPairedData() {
		// The set has no single default curve, so reading requires a curve number.
		throw new UnsupportedOperationException();
	}

	/**
	 * Read a particular curve in the set.
	 * @param curveNumber 1-based curve number (ranging from 1 to {@link #getCount()}).
	 * @return the PairedDataContainer object containing the data on curve
	 * 			{@code curveNumber}.  If {@code curveNumber} is out of bounds,
	 * 			the PairedDataContainer object returned may have {@code null}'s
	 * 			for all of its values.
	 */
	@Override
	public PairedDataContainer readPairedData(int curveNumber) {
		PairedDataContainer pairedData = new PairedDataContainer();
		List<String> pathnames2 = getPathnames();
		int count = pathnames2.size();
		// Curve numbers are 1-based. With three pathnames, curve 1 reads index 0 and curve 3 reads
		// index 2. Curve 0 or curve 4 returns an empty container, and so does a null pathname.
		if (curveNumber > 0 && curveNumber <= count) {
			String pathname = pathnames2.get(curveNumber - 1);
			if (pathname != null) {
				HecPairedData hpd = new HecPairedData();
				// Curves are read from the inherited DSS file name, not from dssFileName2.
				hpd.setDSSFileName(getDssFileName());
				hpd.setPathname(pathname);
				hpd.read(pairedData);
			}
		}
		return pairedData;
	}

	/**
	 * Same 1-based rules as readPairedData, applied to the alternate pathname list.
	 */
	public PairedDataContainer getAltPairedData(int curveNumber) {
		PairedDataContainer pairedData = new PairedDataContainer();
		List<String> pathnames = getAltPathnames();
		int count = pathnames.size();
		if (curveNumber > 0 && curveNumber <= count) {
			String pathname = pathnames.get(curveNumber - 1);
			if (pathname != null) {
				HecPairedData hpd = new HecPairedData();
				hpd.setDSSFileName(getDssFileName());
				hpd.setPathname(pathname);
				hpd.read(pairedData);
			}
		}
		return pairedData;
	}

	public PairedDataContainer getPathnamePairedData() {
		PairedDataContainer pairedData = new PairedDataContainer();
		String pathname = getPathname2();
		// pathname2 starts as "", so this check skips the read only after pathname2 has been set
		// to null.
		if (pathname != null) {
			HecPairedData hpd = new HecPairedData();
			hpd.setDSSFileName(getDssFileName());
			hpd.setPathname(pathname);
			hpd.read(pairedData);
		}
		return pairedData;
	}

}	// end class OptimizationVariableResult
