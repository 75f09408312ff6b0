package hms.model.met.depthArea;

/**
 * Listens to the name of a specified storm pattern as well as to its duration.
 */
public class SpecifiedPatternListener extends TemporalPatternListener
{
	/**
	 * @param pattern the pattern to listen to
	 */
	public SpecifiedPatternListener(SpecifiedPattern pattern)
	{
		super(pattern);
	}

	/**
	 * Called when the name of the pattern changed; does nothing here.
	 *
	 * @param name the new name
	 */
	public void patternNameChanged(String name)
	{
	}
}
