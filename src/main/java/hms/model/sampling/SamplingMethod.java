package hms.model.sampling;

import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class defines abstract base functionality for a sampling method.
 */
public abstract class SamplingMethod {

	/** The AnalysisVariable that owns this sampling method. */
	private final AnalysisVariable context; // Non-transient reference to the containing AnalysisVariable.
	/**
	 * Guarded by synchronizing on the list itself. Subclasses that read it must hold the same
	 * lock, as TableSamplingMethod.listeners() does.
	 */
	protected final List<SamplingMethodObserver> observers; // Observers for this sampling method.

	/**
	 * Factory method to create a SamplingMethod object.
	 * 
	 * @param type  Identifies concrete class of the object to create.
	 * @param owner The AnalysisVariable object that owns the sampling method.
	 * 
	 * @return A new SamplingMethod object.
	 */
	public static SamplingMethod create(SamplingMethodType type, AnalysisVariable owner) {
		// Every type except UNDEFINED has a case. UNDEFINED, which fromLabel returns for unknown
		// labels, reaches the default and throws. A new type needs a case here and in copy().
		SamplingMethod smp = null;
		
		switch (type) {
			case COMBINATION :
				smp = new CombinationSampling(owner);
				break;
			case COPULA :
				smp = new CopulaSamplingMethod(owner);
				break;
			case EPSILON :
				smp = new EpsilonSamplingMethod(owner);
				break;
			case SPECIFIED_SEQUENCE :
				smp = new SpecifiedSequenceMethod(owner);
				break;
			case SPECIFIED_RANDOM_SAME_INDEX :
				smp = new SpecifiedRandomSameIndexMethod(owner);
				break;
			case SPECIFIED_RANDOM_INDEPENDENT_INDEX :
				smp = new SpecifiedRandomIndependentIndexMethod(owner);
				break;
			case PDF :
				smp = new PdfSampling(owner);
				break;
			case MONTHLY_PDF :
				smp = new MonthlyPdfSamplingMethod(owner);
				break;
			case TIME_SERIES :
				smp = new TimeSeriesMethod(owner);
				break;
			default : 
				throw new IllegalArgumentException("sampling method = " + type); //$NON-NLS-1$
		}
		
		return smp;
	}

	/**
	 * Factory method to create a copy of a sampling method object.
	 * 
	 * @param smp The SamplingMethod object to copy.
	 * @param owner The AnalysisVariable object that will own the copy.
	 * 
	 * @return Copy of the input SamplingMethod.
	 */
	public static SamplingMethod copy(SamplingMethod smp, AnalysisVariable owner) {
		// Each cast relies on getType() matching the runtime class of smp. A subclass that reports
		// another type's constant fails with ClassCastException.
		SamplingMethodType type = smp.getType();
		SamplingMethod copy = null;
		
		switch (type) {
			case COMBINATION :
				copy = new CombinationSampling((CombinationSampling) smp, owner);
				break;
			case COPULA :
				copy = new CopulaSamplingMethod((CopulaSamplingMethod) smp, owner);
				break;
			case EPSILON :
				copy = new EpsilonSamplingMethod((EpsilonSamplingMethod) smp, owner);
				break;
			case SPECIFIED_SEQUENCE :
				copy = new SpecifiedSequenceMethod((SpecifiedSequenceMethod) smp, owner);
				break;
			case SPECIFIED_RANDOM_SAME_INDEX :
				copy = new SpecifiedRandomSameIndexMethod(
						(SpecifiedRandomSameIndexMethod) smp, owner);
				break;
			case SPECIFIED_RANDOM_INDEPENDENT_INDEX :
				copy = new SpecifiedRandomIndependentIndexMethod(
						(SpecifiedRandomIndependentIndexMethod) smp, owner);
				break;
			case PDF :
				copy = new PdfSampling((PdfSampling) smp, owner);
				break;
			case MONTHLY_PDF : 
				copy = new MonthlyPdfSamplingMethod(
						(MonthlyPdfSamplingMethod) smp, owner);
				break;
			case TIME_SERIES :
				// TimeSeriesMethod holds no fields of its own, so a new instance for the owner is
				// equivalent to a copy.
				copy = new TimeSeriesMethod(owner);
				break;
			default : 
				throw new IllegalArgumentException("sampling method = " + type); //$NON-NLS-1$
		}

		return copy;
	}

	/**
	 * Creates a new SamplingMethod object.
	 * 
	 * @param owner The AnalysisVariable that will own this object.
	 */
	public SamplingMethod(AnalysisVariable owner) {
		this.context = owner;
		this.observers = new ArrayList<SamplingMethodObserver>();
	}

	/**
	 * Returns the AnalysisVariable that owns this sampling method.
	 * 
	 * @return The owning AnalysisVariable.
	 */
	protected AnalysisVariable getContext() {
		return context;
	}

	/**
	 * Returns the UncertaintyAnalysis object that describes the 
	 * currently executing simulation.
	 * 
	 * @return Description of the current simulation.
	 */
	protected UncertaintyAnalysis getRunOptions() {
		// Run options are reached through the owning AnalysisVariable, so the owner must be
		// non-null before any sampling or validation.
		return getContext().getModel();
	}

	/**
	 * Returns a data source for the editors/compute tree to sample from.
	 * 
	 * @return The random number data source.
	 */
	protected RandomValueGenerator getInputData() {
		return getRunOptions().getRandomValueGenerator();
	}

	/**
	 * Is this a same-index sampling method? Used in cases where the container
	 * wants to make a generic parameterized call.
	 * 
	 * @return True if this is the same index sampling method.
	 */
	boolean isSameIndexSampling() {
		// Default for methods that do not reuse an index. SpecifiedRandomSameIndexMethod overrides
		// this to return true.
		return false;
	}
	
	/**
	 * Returns the currently selected values for this sampling method.
	 * 
	 * @return The currently selected values.
	 */
	List<Integer> getSelectedIndexes() {
		// Default is an empty list. Table methods override it to report their value count.
		return Collections.emptyList();
	}

	/**
	 * Returns a description of the sampled item for an index.
	 * 
	 * @param i Index of the desired item.
	 * 
	 * @return The description, or an empty string if there is none.
	 */
	String describeItem(int i) {
		return ""; //$NON-NLS-1$
	}

	/**
	 * Disposes of resources being held by this class, such as listeners.
	 */
	public void dispose() {
		// Iterate over a snapshot because detach() calls removeObserver. Removing while iterating
		// the live list would throw ConcurrentModificationException.
		for (SamplingMethodObserver obs : snapshotObservers()) {
			obs.detach();
		}
	}

	/**
	 * Return the list of sampling method observers.
	 * 
	 * @return List of sampling method observers.
	 */
	private List<SamplingMethodObserver> snapshotObservers() {
		synchronized (observers) {
			// The copy is taken under the lock so callers can iterate it without holding the lock.
			return new ArrayList<SamplingMethodObserver>(observers);
		}
	}

	/**
	 * Adds a listener to this sampling method.
	 * 
	 * @param obs Listener to add.
	 */
	public void addObserver(SamplingMethodObserver obs) {
		synchronized (observers) {
			observers.add(obs);
		}
	}

	/**
	 * Removes a listener from this sampling method.
	 * 
	 * @param obs Listener to remove.
	 */
	public void removeObserver(SamplingMethodObserver obs) {
		synchronized (observers) {
			observers.remove(obs);
		}
	}
	
	/**
	 * Returns the type of this sampling method as an enum.
	 * 
	 * @return The sampling method type.
	 */
	public abstract SamplingMethodType getType();

	/**
	 * Returns the next sampled value for an index.
	 * 
	 * @param idx The index to sample.
	 * @param r The current compute run that needs a value.
	 * 
	 * @return The sampled value associated with the index.
	 */
	public abstract String sampleValue(int idx, AbstractComputeRun r);

	/**
	 * Parses records from the global editor.  Each sampling method knows which
	 * keywords it's responsible for and looks through the list of parameter 
	 * lines for the responsible parameter lines.
	 * 
	 * @param p The list of parameter lines.   
	 */
	public abstract void parseRecords(List<ParameterLine> p);
	
	/**
	 * Writes the sampling method configuration to a stream in a standard form 
	 * for program saving.
	 * 
	 * @param out The stream to write to.
	 */
	public abstract void write(PrintWriter out);
	
	/**
	 * Sets the number of samples to be acquired in the current simulation.
	 * 
	 * @param cnt The sample count.
	 */
	public abstract void setCount(int cnt);

	/**
	 * Validates the sampling method's configuration.
	 * 
	 * @return Count of errors.
	 */
	public abstract int validate();

	/**
	 * Clears cached data associated with this sampling method.
	 */
	protected void clearCache() {
	}
}
