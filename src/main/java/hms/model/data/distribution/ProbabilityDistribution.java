/*
 * Base for the distributions attached to a DistributionOwner. It holds the shared shift value, a
 * listener list and a lazily built commons-math distribution that subclasses create and clear.
 * Factory methods build a subclass from a DistributionType or copy one by its type. Quantile and
 * density queries go through createDistribution, so any parameter change must clear the cache
 * first. When the owner is an AnalysisVariable, an observer routes its record changes to
 * onRecordChanged.
 */
package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.data.DataStore;
import hms.model.sampling.AnalysisVariable;
import hms.model.sampling.AnalysisVariableObserver;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

public abstract class ProbabilityDistribution {

	private final DistributionOwner owner;
	// the cache
	protected AbstractRealDistribution distribution;
	/**
	 * Shift starts at 0 and is read from the Shift property line.
	 */
	private final ParameterValue shift;
	private boolean shiftAllowed;
	protected final List<DistributionListener> listeners;
	/**
	 * Set only when the owner is an AnalysisVariable; it stays null otherwise, and
	 * refreshListeners skips it.
	 */
	private AnalysisVariableObserver observer;

	ProbabilityDistribution(DistributionOwner owner, boolean isShiftAllowed) {
		this.owner = owner;
		this.shift = new ParameterValue(0., 100000., 2, UnitDimension.NON_DIMENSIONAL, "", "");
		this.shift.setValue(0., 3);
		this.shiftAllowed = isShiftAllowed;
		this.listeners = new ArrayList<>();
		// Runs before any subclass constructor body, so the adapter is given this object while
		// subclass fields are still null.
		registerObserver();
	}

	/**
	 * Copies the shift flag and shift value from d; listeners and the cached distribution are not
	 * copied.
	 */
	ProbabilityDistribution(ProbabilityDistribution d, DistributionOwner owner) {
		this(owner, d.isShiftAllowed());
		this.setShift(d.getShift().getHecDouble());
	}

	private void registerObserver() {
		if (owner instanceof AnalysisVariable) {
			observer = new ModelObserverAdapter(this, (AnalysisVariable) owner);
		}
	}

	public abstract DistributionType getType();

	abstract void onRecordChanged(Parameter<?> record);

	/**
	 * Returns the number of errors reported; an unset shift is not checked, only a set one outside
	 * its range.
	 */
	public int validate() {
		int r = 0;

		ParameterValue shift = getShift();
		if (shift.hasValue() && shift.checkRange() != 0) {
			ErrorProcessor.notifyError(16450,
					new Object[] { getOwner().getParameter().getOption().getDisplayName(true), getOwner().getName() },
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			r++;
		}

		return r;
	}

	public boolean isDerived() {
		return false;
	}

	public int getIndex() {
		return -1;
	}

	public String getTypeName() {
		return "";
	}

	public abstract void setPrecision(int precision);

	/**
	 * Marks each Shift line done so subclass readers skip it; if several appear, the last one
	 * wins. Values are parsed at precision 2.
	 */
	public void readProperties(List<ParameterLine> lines) {

		ParameterValue pv = new ParameterValue();
		for (ParameterLine line : lines) {
			if (line.key.equalsIgnoreCase("Shift")) {
				line.done = true;
				pv.setValue(line.value, 2);
				setShift(pv.getHecDouble());
			}
		}
	}

	public void writeSummary(PrintWriter writer) {
		writer.println("     Probability Distribution: " + this.getType().toString());
		if (getShift().hasValue()) {
			writer.println("     Shift: " + getShift().format(2));
		}
	}

	protected abstract AbstractRealDistribution createDistribution();

	/**
	 * Subclasses call this after changing a parameter, so the owner is marked changed and the next
	 * createDistribution builds afresh.
	 */
	protected void notifyChanged() {
		getOwner().markChanged();
		clearCache();
	}

	/**
	 * The list lock is held during the callbacks, so listeners must not remove themselves from
	 * within shiftChanged.
	 */
	private void notifyListeners(ParameterValue change) {
		synchronized (this.listeners) {
			Iterator<DistributionListener> it = listeners.iterator();
			while (it.hasNext()) {
				DistributionListener listener = it.next();
				listener.shiftChanged(change);
			}
		}
	}

	protected void clearCache() {
		distribution = null;
	}

	protected DistributionOwner getOwner() {
		return this.owner;
	}

	/** @return the owner of this distribution, as {@link #getOwner()} */
	protected DistributionOwner owner() {
		return this.owner;
	}

	public boolean isShiftAllowed() {
		return shiftAllowed;
	}

	/**
	 * Returns the live object; changing it directly skips the listener notification that setShift
	 * does.
	 */
	public synchronized ParameterValue getShift() {
		return shift;
	}

	/**
	 * Returns 0 without notifying when the value is unchanged; otherwise it tells listeners of the
	 * new shift and returns setValue's result.
	 */
	public synchronized int setShift(HecDouble value) {
		if (shift.getHecDouble().equals(value)) {
			return 0;
		} else {
			int result = shift.setValue(value);
			notifyListeners(shift);
			return result;
		}
	}

	/**
	 * Compares the text case-insensitively with the current shift and parses at the data store's
	 * precision.
	 */
	public synchronized int setShift(String value) {
		if (shift.toString().equalsIgnoreCase(value)) {
			return 0;
		} else {
			int p = DataStore.getInstance().getPrecision();
			int result = shift.setValue(value, p);
			notifyListeners(shift);
			return result;
		}
	}

	public void removeListener(DistributionListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Refreshes a snapshot taken under the lock, so a listener may add or remove listeners during
	 * refresh.
	 */
	public void refreshListeners() {
		List<DistributionListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}

		for (DistributionListener l : copy) {
			l.refresh();
		}

		if (observer != null) {
			observer.refresh();
		}
	}

	/**
	 * Any exception from building or querying the distribution, such as a probability outside 0 to
	 * 1, returns -3.4028234663852886E38 instead.
	 */
	public double getQuantile(double percentile) {
		try {
			AbstractRealDistribution dist = createDistribution();
			return dist.inverseCumulativeProbability(percentile);
		} catch (Exception e) {
		}
		return -3.4028234663852886E38;
	}

	/**
	 * Same fallback as getQuantile, applied to density lookups.
	 */
	public double getDensity(double value) {
		try {
			AbstractRealDistribution dist = createDistribution();
			return dist.density(value);
		} catch (Exception e) {
		}
		return -3.4028234663852886E38;
	}

	/**
	 * UNDEFINED gives null rather than an object; every other listed type builds its subclass for
	 * the given owner.
	 */
	public static ProbabilityDistribution create(DistributionType type, DistributionOwner owner,
			boolean isShiftAllowed) {
		ProbabilityDistribution result;
		switch (type) {
			case NORMAL -> result = new NormalParameters(owner, isShiftAllowed);
			case CONSTANT -> result = new ConstantDistribution(owner, isShiftAllowed);
			case LOG_NORMAL -> result = new LogNormalDistribution(owner, isShiftAllowed);
			case UNIFORM -> result = new UniformDistribution(owner, isShiftAllowed);
			case WEIBULL -> result = new WeibullDistribution(owner, isShiftAllowed);
			case EXPONENTIAL -> result = new ExponentialDistribution(owner, isShiftAllowed);
			case GAMMA -> result = new GammaDistribution(owner, isShiftAllowed);
			case BETA -> result = new BetaDistribution(owner, isShiftAllowed);
			case KAPPA -> result = new KappaDistribution(owner, isShiftAllowed);
			case GEV -> result = new GevDistribution(owner, isShiftAllowed);
			case INDEXED_VALUE -> result = new IndexedValueDistribution(owner, isShiftAllowed);
			case EMPIRICAL -> result = new EmpiricalDistribution(owner, isShiftAllowed);
			case TRIANGULAR -> result = new TriangularModel(owner, isShiftAllowed);
			case GUMBEL -> result = new GumbelDistribution(owner, isShiftAllowed);
			case UNDEFINED -> {
				return null;
			}
			default -> throw new IllegalArgumentException("distribution type = " + type);
		}

		return result;
	}

	/**
	 * Casts by src.getType(), so each subclass's type must match its class. A null source gives
	 * null, and UNDEFINED throws.
	 */
	public static ProbabilityDistribution copy(ProbabilityDistribution src, DistributionOwner owner) {
		if (src == null) {
			return null;
		}
		ProbabilityDistribution result;
		DistributionType type = src.getType();
		switch (type) {
			case NORMAL -> result = new NormalParameters((NormalParameters) src, owner);
			case CONSTANT -> result = new ConstantDistribution((ConstantDistribution) src, owner);
			case LOG_NORMAL -> result = new LogNormalDistribution((LogNormalDistribution) src, owner);
			case UNIFORM -> result = new UniformDistribution((UniformDistribution) src, owner);
			case WEIBULL -> result = new WeibullDistribution((WeibullDistribution) src, owner);
			case EXPONENTIAL -> result = new ExponentialDistribution((ExponentialDistribution) src, owner);
			case GAMMA -> result = new GammaDistribution((GammaDistribution) src, owner);
			case BETA -> result = new BetaDistribution((BetaDistribution) src, owner);
			case KAPPA -> result = new KappaDistribution((KappaDistribution) src, owner);
			case GEV -> result = new GevDistribution((GevDistribution) src, owner);
			case INDEXED_VALUE -> result = new IndexedValueDistribution((IndexedValueDistribution) src, owner);
			case EMPIRICAL -> result = new EmpiricalDistribution((EmpiricalDistribution) src, owner);
			case TRIANGULAR -> result = new TriangularModel((TriangularModel) src, owner);
			case GUMBEL -> result = new GumbelDistribution((GumbelDistribution) src, owner);
			default -> throw new IllegalArgumentException("distribution type = " + type);
		}
		return result;
	}
}
