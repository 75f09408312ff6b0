package hms.model.met.depthArea;

import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;
import hms.model.data.grid2.RecordLocation;

/**
 * Watches a grid a hypothetical storm reads, its precipitation-frequency grid or its spatial
 * pattern grid, and marks the storm changed when the grid's record changes, so that its depths
 * are computed again.
 */
public class StormGridLink extends DataListenerBase
{
	private final HypotheticalStorm storm;

	/**
	 * @param storm the storm
	 * @param reference the grid watched
	 */
	public StormGridLink(HypotheticalStorm storm, DataReference reference)
	{
		super(reference);
		this.storm = storm;
	}

	@Override
	public void onPathChanged(String fileName, String pathname)
	{
		storm.setHidden(true);
	}

	@Override
	public void onSourceChanged(RecordLocation source)
	{
		storm.setHidden(true);
	}
}
