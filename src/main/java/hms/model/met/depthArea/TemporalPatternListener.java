package hms.model.met.depthArea;

import hms.ParameterValue;

/**
 * Listens to the temporal pattern of a hypothetical storm. It registers with the pattern on
 * construction and leaves it on detach; every callback does nothing, so a subclass overrides only
 * the ones it uses.
 */
public class TemporalPatternListener
{
	private StormPattern source;

	/**
	 * @param source the pattern to listen to
	 */
	public TemporalPatternListener(StormPattern source)
	{
		this.source = source;
		if (source != null)
		{
			source.addListener(this);
		}
	}

	/**
	 * Leaves the pattern; a second call does nothing.
	 */
	public void detach()
	{
		if (source != null)
		{
			source.removeListener(this);
			source = null;
		}
	}

	/**
	 * Called when the duration of the pattern changed.
	 *
	 * @param value the new duration
	 */
	public void durationChanged(ParameterValue value)
	{
	}
}
