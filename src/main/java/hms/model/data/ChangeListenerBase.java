package hms.model.data;

import hms.model.project.ComputeSpecification;

/**
 * Follows the compute specification chosen for computing: subclasses override the hooks they
 * need, which do nothing here.
 */
public abstract class ChangeListenerBase {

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
	}
}
