package hms.model.sampling;

/**
 * An observation of a sampling method. Allows another object to respond to or
 * update a sampling method state.
 */
public class SamplingMethodObserver {

	/**
	 * Null once detached. detach() checks it, so a second call does nothing.
	 */
	private SamplingMethod samplingMethod;

	/**
	 * Construct a sampling method observer with a reference to a sampling
	 * method.
	 * 
	 * @param method The sampling method to observe.
	 */
	public SamplingMethodObserver(SamplingMethod method) {

		// Retain a reference to the sampling method.
		samplingMethod = method;

		// Start observation and retain this listener.
		samplingMethod.addObserver(this);
	}

	/**
	 * Remove this observer from the sampling method.
	 */
	public void detach() {

		// If the sampling method reference is still active, remove
		// it.
		if (samplingMethod != null) {
			samplingMethod.removeObserver(this);
			samplingMethod = null;
		}

	}
}
