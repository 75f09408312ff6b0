package hms.basin.task;

/**
 * Queued after a compute or a project close has released its models and files: asks the virtual
 * machine to reclaim the memory they held, on the engine thread so no compute is interrupted.
 */
public class GarbageCollectTask implements Runnable {

    @Override
    public void run() {
        System.gc();
    }
}
