package hms.results;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.io.PairedDataContainer;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class OptimizationVariableResult extends FrequencyParameters {
	private List<String> pathnames = new ArrayList<String>();
	private List<String> sampleTracePathnames = new ArrayList<String>();
	private String gelmanRubinPathname = "";
	private String sampleGelmanRubinPathname;
	private HecDouble value = new HecDouble();

	public List<String> getPathnames() {
		return pathnames;
	}

	public List<String> getSampleTracePathnames() {
		return sampleTracePathnames;
	}

	private String getGelmanRubinPathname() {
		return gelmanRubinPathname;
	}

	void setGelmanRubinPathname(String _gelmanRubinPathname) {
		gelmanRubinPathname = _gelmanRubinPathname;
	}

	void setSampleGelmanRubinPathname(String s) {
		sampleGelmanRubinPathname = s;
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
				// Curves are read from the inherited DSS file name.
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
	public PairedDataContainer getSampleTracePairedData(int curveNumber) {
		PairedDataContainer pairedData = new PairedDataContainer();
		List<String> pathnames = getSampleTracePathnames();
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

	public PairedDataContainer getGelmanRubinPairedData() {
		PairedDataContainer pairedData = new PairedDataContainer();
		String pathname = getGelmanRubinPathname();
		// gelmanRubinPathname starts as "", so this check skips the read only after it has been set to
		// null.
		if (pathname != null) {
			HecPairedData hpd = new HecPairedData();
			hpd.setDSSFileName(getDssFileName());
			hpd.setPathname(pathname);
			hpd.read(pairedData);
		}
		return pairedData;
	}

}	// end class OptimizationVariableResult
