/*
 * Takes tasks from the writer's queue one by one and runs them in order. take blocks while the
 * queue is empty, and the loop ends once a task clears queueRunning.
 */
package hms.spatial.hdfwriter;

class WriterThread implements Runnable {
	final SpatialResultsWriter writer;

	WriterThread(SpatialResultsWriter writer) {
		this.writer = writer;
	}

	@Override
	public void run() {
		while(writer.queueRunning) {
			try {
				Runnable task = writer.writeQueue.take();
				task.run();
			} catch(InterruptedException e) {
				// Interrupted: start a replacement writer thread.
				writer.writerThread.interrupt();
				synchronized(writer) {
					writer.writerThread = new Thread(new WriterThread(writer), "Spatial Results Writing Thread");
					writer.writerThread.start();
				}
				return;
			}
		}
	}
}
