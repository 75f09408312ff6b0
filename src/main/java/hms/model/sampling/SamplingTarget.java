package hms.model.sampling;

import hms.ParameterValue;
import hms.model.ElementType;
import hms.model.Parameter;
import hms.model.project.AbstractComputeRun;

/**
 * This class extends the parameter class with sampling characteristics:
 * the name of the basin element and the parameter being sampled.
 * 
 * <p>This class should generally not be visible outside of its package.</p>
 */

class SamplingTarget {
	
	/** The sampling method that owns this sampling target. */
	private final SamplingMethod context;

	/** The basin element name and the sampled parameter. */
	private String name;
	/**
	 * Always held as a private copy, because both the setter and the copy constructor call copy().
	 * Later changes to the caller's Parameter do not reach this target.
	 */
	private Parameter<?> target;
	
	/**
	 * Creates a new SamplingTarget for a sampling method.
	 * 
	 * @param context The sampling method that owns this target.
	 */
	protected SamplingTarget(final SamplingMethod context) {
		this.context = context;
		name = ""; //$NON-NLS-1$
		target = null;
	}
	
	/**
	 * Creates a copy of a sampling target for a new owner.
	 * 
	 * @param st The sampling target to copy.
	 * @param context The sampling method that owns the copy.
	 */
	protected SamplingTarget(final SamplingTarget st, 
			final SamplingMethod context) {
		this.context = context;
		name = st.getName();
		target = st.getTarget() == null ? null : st.getTarget().copy();
	}
	
	/**
	 * Returns the name of the basin element for this sampling target.  This 
	 * should be the name of a basin element in the same project being sampled.
	 * 
	 * @return The name of a basin element to sample.
	 */
	protected String getName() {
		return name;
	}

	/**
	 * Returns the physical parameter sampled by this sampling method.  The 
	 * actual type of parameter depends on the context (e.g. basin model or 
	 * precip gage group).
	 * 
	 * @return The sampling target parameter.
	 */
	protected Parameter<?> getTarget() {
		return target;
	}

	/**
	 * Sets the name of the basin element for this sampling target. This should 
	 * be the name of a basin element in the same project being sampled.
	 * 
	 * @param name The name of the sampling target basin element.
	 */
	protected void setName(final String name) {
		this.name = name;
	}

	/**
	 * Sets the physical parameter sampled by this sampling method.  The actual
	 * type of parameter depends on the context (e.g. basin model or precip 
	 * gage group).
	 * 
	 * @param target Parameter to sample.
	 */
	protected void setTarget(final Parameter<?> target) {
		this.target = target == null ? null : target.copy();
	}

	/**
	 * Returns a value for a sampling target before sampling occurs.
	 * 
	 * @param r An object describing a simulation that is being run.
	 * 
	 * @return The current value for this sampling method.
	 */
	protected double computeValue(AbstractComputeRun r) {
		// Precondition: a target must be set. A null target fails at getKind().
		Parameter<?> param = getTarget();
		
		ElementType element = param.getKind().getComponent().getElementType();
		
		ParameterValue pv;
		
		// Meteorologic element types are read from the run's meteorologic model and ignore name.
		// Every other type is looked up by name in the run's basin, so name must match an element
		// there.
		switch (element) {
			case PRECIP :
				pv = r.getMet().getPrecip().getParameterValue(param);
				break;
			case EVAPOTRANSPIRATION :
				pv = r.getMet().getEvapotranspiration().getParameterValue(param);
				break;
			case LONGWAVE_RADIATION :
				pv = r.getMet().getLongwave().getParameterValue(param);
				break;
			case SHORTWAVE_RADIATION : 
				pv = r.getMet().getShortwave().getParameterValue(param);
				break;
			default :
				pv = r.getBasin().getElement(getName()).getParameterValue(param);
				break;
		}
		
		// This is the value held before any sampled value is applied.
		return pv.value();
	}
}
