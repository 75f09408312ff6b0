/*
 * Triangular distribution defined by a lower limit, an upper limit and a mode, each a
 * ParameterValue shaped like the owner's parameter. Setters act only when the value differs: they
 * mark the owner changed, drop the cached commons-math TriangularDistribution and tell
 * DistributionParameterListeners which value moved. validate checks presence, range and ordering.
 * readProperties and writeSummary move the three values to and from property lines, and
 * createDistribution rebuilds the cached distribution on demand.
 */
package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.ModelOption;
import hms.model.Parameter;
import hms.model.data.DataStore;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.TriangularDistribution;

public class TriangularModel extends ProbabilityDistribution {

	private ParameterValue lowerLimit;
	private ParameterValue upperLimit;
	private ParameterValue mode;

	/**
	 * Each limit is built from the owner's parameter value, then reset to a default-constructed
	 * HecDouble.
	 */
	public TriangularModel(DistributionOwner owner, boolean isShiftAllowed) {
		super(owner, isShiftAllowed);
		ParameterValue template = (ParameterValue) owner.getParameter().getValue();
		lowerLimit = new ParameterValue(template);
		lowerLimit.setValue(new HecDouble());
		upperLimit = new ParameterValue(template);
		upperLimit.setValue(new HecDouble());
		mode = new ParameterValue(template);
		mode.setValue(new HecDouble());
	}
	
	/**
	 * Wraps each of src's three values in a new ParameterValue, so the two models hold separate
	 * objects; the shift comes from the base copy constructor.
	 */
	public TriangularModel(TriangularModel src, DistributionOwner owner) {
		super(src,owner);
		lowerLimit = new ParameterValue(src.getLowerLimit());
		upperLimit = new ParameterValue(src.getUpperLimit());
		mode = new ParameterValue(src.getMode());		
	}

	@Override
	public DistributionType getType() {
		return DistributionType.TRIANGULAR;
	}
	
	@Override
	void onRecordChanged(Parameter<?> record) {
		if(record==null) return;
		if(record.getValue() instanceof ParameterValue) {
			ParameterValue value = (ParameterValue)record.getValue();
			ModelOption source = record.getOption();
			if(!lowerLimit.getOption().equals(source)) {
				lowerLimit = new ParameterValue(value);
			}
			if(!upperLimit.getOption().equals(source)) {
				upperLimit = new ParameterValue(value);
			}
			if(!mode.getOption().equals(source)) {
				mode = new ParameterValue(value);
			}
			clearCache();
		}
	}
	
	@Override
	public int validate() {
		int r = super.validate();
		
		ParameterValue lowerLimit = getLowerLimit();
		if (!lowerLimit.hasValue()) {
			ErrorProcessor.notifyError(15800,
					new Object[] { getOwner().getParameter().getOption().getDisplayName(true), getOwner().getName() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			r++;
		} else if (!isShiftAllowed() && lowerLimit.checkRange() != 0) {
			ErrorProcessor.notifyError(15801,
					new Object[] { getOwner().getParameter().getOption().getDisplayName(true), getOwner().getName() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			r++;
		}

		ParameterValue upperLimit = getUpperLimit();
		if (!upperLimit.hasValue()) {
			ErrorProcessor.notifyError(15802,
					new Object[] { getOwner().getParameter().getOption().getDisplayName(true), getOwner().getName() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			r++;
		} else if (!isShiftAllowed() && upperLimit.checkRange() != 0) {
			ErrorProcessor.notifyError(15803,
					new Object[] { getOwner().getParameter().getOption().getDisplayName(true), getOwner().getName() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			r++;
		}

		ParameterValue mode = getMode();
		if (!mode.hasValue()) {
			ErrorProcessor.notifyError(15804,
					new Object[] { getOwner().getParameter().getOption().getDisplayName(true), getOwner().getName() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			r++;
		} else if (!isShiftAllowed() && mode.checkRange() != 0) {
			ErrorProcessor.notifyError(15805,
					new Object[] { getOwner().getParameter().getOption().getDisplayName(true), getOwner().getName() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			r++;
		}
		// mode between upper and lower limits
		if (r == 0) {
			double m = getMode().doubleValue();
			double a = getLowerLimit().doubleValue();
			double b = getUpperLimit().doubleValue();
			if (m < a || m > b) {
				ErrorProcessor.notifyError(15806,
						new Object[] { getOwner().getParameter().getOption().getDisplayName(true), getOwner().getName() },
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				r++;
			}

			// Equal limits are rejected too, as a zero-width triangle.
			if (a >= b) {
				ErrorProcessor.notifyError(15807,
						new Object[] { getOwner().getParameter().getOption().getDisplayName(true), getOwner().getName() },
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				r++;
			}
		}
		return r;
	}

	@Override
	public void setPrecision(int precision) {
		getLowerLimit().setPrecision(precision);
		getUpperLimit().setPrecision(precision);
		getMode().setPrecision(precision);
		clearCache();
	}

	@Override
	protected AbstractRealDistribution createDistribution() {
		if (distribution == null) {
			double min = getLowerLimit().doubleValue();
			double max = getUpperLimit().doubleValue();
			double peak = getMode().doubleValue();
			distribution = new TriangularDistribution(min,peak,max);
		}
		return distribution;
	}

	/**
	 * Returns the live object; changes made through it skip notification and leave the cache as it
	 * is.
	 */
	public synchronized ParameterValue getLowerLimit() {
		return this.lowerLimit;
	}

	/**
	 * An unchanged value returns 0 with no side effects. A change marks the owner changed, clears
	 * the cache and tells parameter listeners, then returns setValue's result.
	 */
	public synchronized int setLowerLimit(HecDouble value) {
		if (lowerLimit.getHecDouble().equals(value)) {
			return 0;
		} else {
			int result = lowerLimit.setValue(value);
			notifyLowerLimit(lowerLimit);
			return result;
		}
	}

	/**
	 * The string form compares text case-insensitively and parses at the data store's precision.
	 */
	public synchronized int setLowerLimit(String value) {
		if (lowerLimit.toString().equalsIgnoreCase(value)) {
			return 0;
		} else {
			int p = DataStore.getInstance().getPrecision();
			int result = lowerLimit.setValue(value, p);
			notifyLowerLimit(lowerLimit);
			return result;
		}
	}

	public synchronized ParameterValue getUpperLimit() {
		return upperLimit;
	}

	public synchronized int setUpperLimit(HecDouble value) {
		if (upperLimit.getHecDouble().equals(value)) {
			return 0;
		} else {
			int result = upperLimit.setValue(value);
			notifyUpperLimit(upperLimit);
			return result;
		}
	}

	public synchronized int setUpperLimit(String value) {
		if (upperLimit.toString().equalsIgnoreCase(value)) {
			return 0;
		} else {
			int p = DataStore.getInstance().getPrecision();
			int result = upperLimit.setValue(value, p);
			notifyUpperLimit(upperLimit);
			return result;
		}
	}

	public synchronized ParameterValue getMode() {
		return this.mode;
	}

	public synchronized int setMode(HecDouble value) {
		if (mode.getHecDouble().equals(value)) {
			return 0;
		} else {
			int result = mode.setValue(value);
			notifyMode(mode);
			return result;
		}
	}

	public synchronized int setMode(String value) {
		if (mode.toString().equalsIgnoreCase(value)) {
			return 0;
		} else {
			int p = DataStore.getInstance().getPrecision();
			int result = mode.setValue(value, p);
			notifyMode(mode);
			return result;
		}
	}

	@Override
	public void readProperties(List<ParameterLine> lines) {
		super.readProperties(lines);

		ParameterValue pv = new ParameterValue();
		for (ParameterLine line : lines) {
			if (line.done) {
				continue;
			}
			if (line.key.equalsIgnoreCase("LowerLimit")) {
				line.done = true;
				pv.setValue(line.value, 2);
				setLowerLimit(pv.getHecDouble());
			} else if (line.key.equalsIgnoreCase("UpperLimit")) {
				line.done = true;
				pv.setValue(line.value, 2);
				setUpperLimit(pv.getHecDouble());
			} else if (line.key.equalsIgnoreCase("Mode")) {
				line.done = true;
				pv.setValue(line.value, 2);
				setMode(pv.getHecDouble());
			} else if (line.key.equalsIgnoreCase("EndProbabilityDistribution")) {
				line.done = true;
				// break loop after end-marker
				break;
			}
		}
	}

	@Override
	public void writeSummary(PrintWriter writer) {
		super.writeSummary(writer);

		writer.println("     Lower Limit: " + getLowerLimit().format(2));
		writer.println("     Upper Limit: " + getUpperLimit().format(2));
		writer.println("     Mode: " + getMode().format(2));
		writer.println("     End Probability Distribution: ");
	}

	/**
	 * Filters a snapshot under the list lock so the callbacks run without holding it.
	 */
	private List<DistributionParameterListener> getParameterListeners() {
		List<DistributionParameterListener> result = new ArrayList<>();
		synchronized (listeners) {
			Iterator<DistributionListener> it = listeners.iterator();
			while (it.hasNext()) {
				DistributionListener listener = it.next();
				if (listener instanceof DistributionParameterListener) {
					result.add((DistributionParameterListener) listener);
				}
			}
		}
		return result;
	}

	/**
	 * notifyChanged runs first, so listeners already see a cleared cache and a changed owner.
	 */
	private void notifyLowerLimit(ParameterValue pv) {
		notifyChanged();
		for (DistributionParameterListener dpl : getParameterListeners()) {
			dpl.lowerLimitChanged(pv);
		}
	}

	private void notifyUpperLimit(ParameterValue pv) {
		notifyChanged();
		for (DistributionParameterListener dpl : getParameterListeners()) {
			dpl.upperLimitChanged(pv);
		}
	}

	private void notifyMode(ParameterValue pv) {
		notifyChanged();
		for (DistributionParameterListener dpl : getParameterListeners()) {
			dpl.modeChanged(pv);
		}
	}
}
