package hms.util;

import hms.ErrorProcessor;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the engine's work away from the event thread, one task at a time in the order given, so
 * that changes to a project never overlap. The engine thread ends when it has been idle for a
 * minute and is started again by the next task, so it never keeps the program from ending. A task
 * given from the engine thread itself, as a task hands on its parts and waits for them, runs at
 * once, since queued behind its caller it would never start.
 */
public final class TaskRunner {

    /** The thread the engine runs its tasks on, the last one it started. */
    private static volatile Thread engineThread;

    /** The single engine thread and its queue. */
    private static final ThreadPoolExecutor ENGINE = createEngine();

    private TaskRunner() {
    }

    /**
     * @return the engine executor
     */
    private static ThreadPoolExecutor createEngine() {
        ThreadFactory factory = new EngineThreadFactory();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), runnable -> engineThread = factory.newThread(runnable));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Queues a task on the engine thread. A task that fails is reported as an uncaught error, so
     * the tasks after it still run.
     *
     * @param task the task
     * @return the task's future
     */
    public static Future<?> submit(Runnable task) {
        Runnable guarded = () -> {
            try {
                task.run();
            } catch (Throwable ex) {
                ErrorProcessor.notifyError(ex);
            }
        };
        return runOrQueue(new FutureTask<>(guarded, null));
    }

    /**
     * Queues a task with a result on the engine thread; its failure is kept in the future.
     *
     * @param task the task
     * @param <T>  the result type
     * @return the task's future
     */
    public static <T> Future<T> submit(Callable<T> task) {
        return runOrQueue(new FutureTask<>(task));
    }

    /**
     * Runs a task at once on the engine thread, and queues it from any other.
     *
     * @param task the task
     * @param <T>  the result type
     * @return the task, as its future
     */
    private static <T> Future<T> runOrQueue(FutureTask<T> task) {
        if (Thread.currentThread() == engineThread) {
            task.run();
        } else {
            ENGINE.execute(task);
        }
        return task;
    }
}
