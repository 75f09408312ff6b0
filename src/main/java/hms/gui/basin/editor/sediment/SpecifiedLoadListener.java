/*
 * Reloads a SpecifiedLoadPanel's gage selection when its sediment method reports a sediment
 * change; the value passed is not used.
 */
package hms.gui.basin.editor.sediment;

import hms.model.basin.diverter.SedimentDiversionMethod;
import hms.model.basin.diverter.SedimentMethodListener;

class SpecifiedLoadListener extends SedimentMethodListener
{
	final SpecifiedLoadPanel panel;

	SpecifiedLoadListener(SpecifiedLoadPanel panel, SedimentDiversionMethod model)
	{
		super(model);
		this.panel = panel;
	}

	@Override
	public void onSedimentChanged(String value)
	{panel.updateSediment();}
}
