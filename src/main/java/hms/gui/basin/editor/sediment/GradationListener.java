package hms.gui.basin.editor.sediment;

import hms.ParameterValue;
import hms.model.basin.diverter.SedimentDiverter;
import hms.model.basin.diverter.SedimentDiverterListener;
import hms.model.basin.erosion.BasinTableKind;

/**
 * Forwards sediment diverter events to the matching GradationPanel update.
 */
class GradationListener extends SedimentDiverterListener
{
	final GradationPanel panel;

	GradationListener(GradationPanel panel, SedimentDiverter efficiency)
	{
		super(efficiency);
		this.panel = panel;
	}

	/**
	 * A bulk change refreshes every row the panel shows.
	 */
	@Override
	public void onEfficienciesChanged(ParameterValue[] values)
	{panel.reload();}

	@Override
	public void onEfficiencyChanged(int index, ParameterValue value)
	{
		// The index is matched against BasinTableKind indices. An index that matches none of them
		// is ignored.
		if(index == BasinTableKind.CLAY.getIndex())
			panel.updateClay();
		else if(index == BasinTableKind.SILT.getIndex())
			panel.updateSilt();
		else if(index == BasinTableKind.SAND.getIndex())
			panel.updateSand();
		else if(index == BasinTableKind.GRAVEL.getIndex())
			panel.updateGravel();
		else if(index == BasinTableKind.COBBLE.getIndex())
			panel.updateCobble();
		else if(index == BasinTableKind.BOULDER.getIndex())
			panel.updateBoulder();
	}
}
