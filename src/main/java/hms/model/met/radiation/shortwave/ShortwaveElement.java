package hms.model.met.radiation.shortwave;

import hms.model.met.MethodNode;

/**
 * This is the method node bound to the ShortwaveMethod it is built with.
 */
public class ShortwaveElement extends MethodNode
{
	public ShortwaveElement(ShortwaveMethod method)
	{
		super(method);
	}
}
