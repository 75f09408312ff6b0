/*
 * Forwards each change notice of an element's sediment data to the BasinPanel section that shows
 * it. Erosion, fall velocity, cohesive and wasting changes each refresh only their own section,
 * and the argument of the notice is not used.
 */
package hms.gui.basin.editor;

import hms.model.basin.erosion.ElementSedimentData;
import hms.model.basin.erosion.SedimentTransport;
import hms.model.basin.erosion.ComponentType;
import hms.model.basin.erosion.FallVelocityModelListener;
import hms.model.basin.erosion.SettlingVelocityBase;

class BasinPanelListener extends FallVelocityModelListener
{
	final BasinPanel panel;

	BasinPanelListener(BasinPanel basinPanel, ElementSedimentData model)
	{
		super(model);
		panel = basinPanel;
	}

	@Override
	public void onErosionChanged(SedimentTransport basinData)
	{panel.refreshErosion();}

	@Override
	public void onFallVelocityChanged(ComponentType type)
	{panel.refreshFallVelocity();}

	@Override
	public void onCohesiveChanged(SedimentTransport basinData)
	{panel.refreshCohesive();}

	@Override
	public void onWastingChanged(SettlingVelocityBase velocity)
	{panel.refreshWasting();}
}
