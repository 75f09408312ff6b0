package hms.model.data;

import hms.geo.Terrain;
import hms.model.basin.BasinProxy;
import hms.model.basin.DivertTarget;
import hms.model.met.MetFile;
import hms.model.project.ComputeSpecification;

import java.util.Set;

/**
 * Follows what the user has selected to work on: the compute, the basin model, the meteorologic
 * model, the elements. It registers with the data store when made; subclasses override the hooks
 * they need, all of which do nothing here. Each hook is told which class made the selection, so
 * that a view can skip its own.
 */
public abstract class DataChangeListener {

	/**
	 * Starts following the selections.
	 */
	protected DataChangeListener() {
		DataStore.addSelectionListener(this);
	}

	/**
	 * Stops following the selections.
	 */
	public void release() {
		DataStore.removeSelectionListener(this);
	}

	/**
	 * @param basin the terrain selected for a compute
	 * @param sender the class that selected it
	 */
	public void computeBasinSelected(Terrain basin, Class<?> sender) {
	}

	/**
	 * @param basin the basin model selected
	 * @param sender the class that selected it
	 */
	public void basinSelected(BasinProxy basin, Class<?> sender) {
	}

	/** @param metFile the meteorologic model selected */
	public void metFileSelected(MetFile metFile) {
	}

	/**
	 * @param targets the diversion targets selected
	 * @param sender the class that selected them
	 */
	public void divertTargetsSelected(Set<DivertTarget> targets, Class<?> sender) {
	}

	/**
	 * @param name the element selected
	 * @param sender the class that selected it
	 */
	public void elementSelected(String name, Class<?> sender) {
	}

	/**
	 * @param specification the compute selected
	 * @param sender the class that selected it
	 */
	public void computeSelected(ComputeSpecification specification, Class<?> sender) {
	}

	/**
	 * @param name the compute no longer selected
	 * @param sender the class that cleared it
	 */
	public void computeCleared(String name, Class<?> sender) {
	}
}
