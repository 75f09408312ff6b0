package hms.util;

import java.util.concurrent.ThreadFactory;

public class ServiceThreadFactory implements ThreadFactory
{

	/**
	 * Plain int, not synchronized, so names are unique only while newThread is not called
	 * concurrently. Numbering starts at 0.
	 */
	private int counter = 0;

	/**
	 * Creates a normal priority thread named with an increasing counter.
	 *
	 * @param r a runnable to be executed by new thread instance
	 * @return constructed thread
	 */

	@Override
	public Thread newThread(Runnable r)
	{
		Thread t = new Thread(r);
		t.setName("HMS-SERVICE-" + counter++);
		t.setPriority(Thread.NORM_PRIORITY);

		return t;
	}
}
