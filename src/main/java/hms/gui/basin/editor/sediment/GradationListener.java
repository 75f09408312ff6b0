/*
 * Keeps a GradationPanel in step with its SedimentDiverter. A change to all efficiencies reloads
 * every row, and a change to one efficiency refreshes only the row of that grain-size group.
 */
package hms.gui.basin.editor.sediment;

import hms.ParameterValue;
import hms.model.basin.diverter.SedimentDiverter;
import hms.model.basin.diverter.SedimentDiverterListener;
import hms.model.basin.erosion.GrainSizeGroup;

class GradationListener extends SedimentDiverterListener
{
	final GradationPanel panel;

	GradationListener(GradationPanel panel, SedimentDiverter efficiency)
	{
		super(efficiency);
		this.panel = panel;
	}

	/**
	 * The new values are not read here; reload fetches each group's efficiency from the diverter
	 * again.
	 */
	@Override
	public void onEfficienciesChanged(ParameterValue[] values)
	{panel.reload();}

	@Override
	public void onEfficiencyChanged(int index, ParameterValue value)
	{
		// The index is matched against GrainSizeGroup indices. An index that matches none of them
		// is ignored.
		if(index == GrainSizeGroup.CLAY.getIndex())
			panel.updateClay();
		else if(index == GrainSizeGroup.SILT.getIndex())
			panel.updateSilt();
		else if(index == GrainSizeGroup.SAND.getIndex())
			panel.updateSand();
		else if(index == GrainSizeGroup.GRAVEL.getIndex())
			panel.updateGravel();
		else if(index == GrainSizeGroup.COBBLE.getIndex())
			panel.updateCobble();
		else if(index == GrainSizeGroup.BOULDER.getIndex())
			panel.updateBoulder();
	}
}
