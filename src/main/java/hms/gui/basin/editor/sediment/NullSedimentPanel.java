package hms.gui.basin.editor.sediment;

import java.awt.Component;

/**
 * Panel for methods with no editable values. It has no components, is never modified, and apply
 * does nothing.
 */
class NullSedimentPanel extends SedimentMethodPanel
{
	/*
	------------------------------------------------------------
	Methods
	------------------------------------------------------------
	*/

	@Override
	public void dispose()
	{
		// override is needed
	}

	@Override
	public Component[] getComponents()
	{return new Component[0];}

	@Override
	public boolean isModified()
	{return false;}

	@Override
	public void apply()
	{
		// override is needed
	}

	/**
	 * There are no rows to reload.
	 */
	@Override
	public void reload()
	{
	}
}
