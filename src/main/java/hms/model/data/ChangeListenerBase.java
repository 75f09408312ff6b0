package hms.model.data;

import hms.model.project.ComputeSpecification;

/**
 * Follows the compute specification chosen for computing: it registers with the data store when
 * made, and is told each time another is chosen.
 */
public abstract class ChangeListenerBase {

	/**
	 * Starts following the compute specification chosen.
	 */
	protected ChangeListenerBase() {
		DataStore.addSpecificationListener(this);
	}

	/**
	 * Called when another compute specification is chosen.
	 *
	 * @param specification the specification chosen, or null for none
	 * @param cause the class that chose it
	 */
	public void onSpecChanged(ComputeSpecification specification, Class<?> cause) {
	}

	/**
	 * Stops following; subclasses drop what they hold.
	 */
	public void reset() {
		DataStore.removeSpecificationListener(this);
	}
}
