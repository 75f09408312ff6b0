package hms.model.met.depthArea;

/**
 * Listens to the patterns of an area-dependent storm pattern as well as to its duration.
 */
public class AreaDependentPatternListener extends TemporalPatternListener
{
	/**
	 * @param source the pattern to listen to
	 */
	public AreaDependentPatternListener(StormPattern source)
	{
		super(source);
	}

	/**
	 * Called when the list of area patterns changed; does nothing here.
	 */
	public void patternsChanged()
	{
	}
}
