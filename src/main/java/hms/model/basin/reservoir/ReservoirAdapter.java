/*
 * Supplies empty handlers for reservoir cell lifecycle events and elevation or volume changes,
 * passing the outflow object to RouteListenerBase, so each event is ignored unless overridden.
 */
package hms.model.basin.reservoir;

import hms.ParameterValue;

public class ReservoirAdapter extends RouteListenerBase
{
	public ReservoirAdapter(final RuleBasedOutflow rbo)
	{
		super(rbo);
	}

	public void onCellInitialized(final ReservoirZone rz)
	{
	}
	public void onCellFinished(final ReservoirZone rz)
	{
	}
	public void onCellUpdated(final ReservoirZone rz)
	{
	}

	public void onElevationChanged(final ParameterValue elevation)
	{
	}
	public void onVolumeChanged(final ParameterValue volume)
	{
	}
}
