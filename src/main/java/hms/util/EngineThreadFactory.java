/*
 * Creates engine threads named with a running counter and given priority 7, capped at the platform
 * maximum.
 */
package hms.util;

import java.util.concurrent.ThreadFactory;

public class EngineThreadFactory implements ThreadFactory {
	private int threadCount = 0;

	public EngineThreadFactory() {
	}


	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		// The counter starts at 0, so threads are named HMS-ENGINE-0, HMS-ENGINE-1, and so on.
		String name = "HMS-ENGINE-" + threadCount++;
		thread.setName(name);
		
		int priority = 7;
		if (priority > Thread.MAX_PRIORITY) {
			priority = Thread.MAX_PRIORITY;
		}
		thread.setPriority(priority);
		
		return thread;
	}

}
