package hms.model.met.depthArea;

/**
 * Listens to a user-specified reduction for changes of its reduction curve.
 */
public class ReductionCurveListener extends ReductionListener
{
	/**
	 * @param area the reduction to listen to
	 */
	public ReductionCurveListener(ParametricArea area)
	{
		super(area);
	}

	/**
	 * Called when the reduction curve changed; does nothing here.
	 *
	 * @param factor the name of the new curve
	 */
	public void setFactor(String factor)
	{
	}
}
