package hms.model.data;

import hms.model.ProgramSettings;
import hms.model.project.ComputeSpecification;

/**
 * Follows the compute specification chosen for computing and the data it writes: it registers
 * with the data store when made, and is told each time another specification is chosen.
 * Subclasses override the hooks they need, which do nothing here.
 */
public class DataListener {

	/**
	 * Starts following the compute specification chosen.
	 */
	public DataListener() {
		DataStore.addDataListener(this);
	}

	/**
	 * Starts following the compute specification chosen, for a view.
	 *
	 * @param owner the view
	 * @param settings the program settings the view shows with
	 * @param target the view told of changes
	 */
	public DataListener(Object owner, ProgramSettings settings, Object target) {
		this();
	}

	/**
	 * Stops following.
	 */
	public void dispose() {
		DataStore.removeDataListener(this);
	}

	/**
	 * Stops following, as {@link #dispose()}.
	 */
	public void detach() {
		dispose();
	}

	/**
	 * @param specification the specification chosen, or null for none
	 * @param source the class that chose it
	 */
	public void onSpecificationChanged(ComputeSpecification specification, Class<?> source) {
	}

	/**
	 * @param name the name of the compute whose data changed
	 * @param source the class that changed them
	 */
	public void onDataChanged(String name, Class<?> source) {
	}
}
