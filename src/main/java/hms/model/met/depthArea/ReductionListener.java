package hms.model.met.depthArea;

/**
 * Listens to a depth-area reduction. It registers with the reduction on construction and leaves
 * it on release; subclasses add the callbacks of their kind of reduction.
 */
public class ReductionListener
{
	private ReductionMethod reduction;

	/**
	 * @param reduction the reduction to listen to
	 */
	public ReductionListener(ReductionMethod reduction)
	{
		this.reduction = reduction;
		if (reduction != null)
		{
			reduction.addListener(this);
		}
	}

	/**
	 * Leaves the reduction; a second call does nothing.
	 */
	public void release()
	{
		if (reduction != null)
		{
			reduction.removeListener(this);
			reduction = null;
		}
	}
}
