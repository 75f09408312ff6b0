package hms.model.met.radiation.shortwave;

import hms.model.met.MetGroupMember;

/**
 * This is the group member bound to the ShortwaveMethod it is built with.
 */
public class ShortwaveElement extends MetGroupMember
{
	public ShortwaveElement(ShortwaveMethod method)
	{
		super(method);
	}
}
