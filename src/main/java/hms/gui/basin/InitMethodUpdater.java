/*
 * Runnable that sets a ChannelRoutePanel's initial-condition combo to the label for a given
 * InitialConditionType, returning at once if the panel is disposed.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.routing.InitialConditionType;

class InitMethodUpdater implements Runnable
{

	final InitialConditionType method;
	final ChannelRoutePanel owner;


	InitMethodUpdater(final ChannelRoutePanel ownerIn, final InitialConditionType newMethod)
	{
		this.owner=ownerIn;
		this.method=newMethod;
	}


	@Override
	public void run()
	{

		if (owner.disposed)
            return;

		// method must be non-null; SPECIFIED_OUTFLOW maps to the specified-discharge label, and
		// every other type to the discharge-equals-inflow label.
		if (method.equals(InitialConditionType.SPECIFIED_OUTFLOW))
		{
			owner.initialConditionCombo.setSelectedItem(Messages.getString("HND_Init_SpecifiedDischarge"));
			owner.initialConditionCombo.setCurrentItem(Messages.getString("HND_Init_SpecifiedDischarge"));
		}
		else
		{
			owner.initialConditionCombo.setSelectedItem(Messages.getString("HND_Init_DischargeEqualInflow"));
			owner.initialConditionCombo.setCurrentItem(Messages.getString("HND_Init_DischargeEqualInflow"));
		}
	}
}
