/*
 * Makes a precipitation method a met group member whose execute step does nothing.
 */
package hms.model.met.depthArea;

import hms.model.met.MetGroupMember;

/**

  Basic Step implementation.

 */

public class PrecipStep extends MetGroupMember
{
	public PrecipStep(PrecipitationMethod meth)
	{
		super( meth);
	}

	@Override
	public void detach()
	{
		super.detach();
	}
	
	public void execute()
	{
		
	}
}
