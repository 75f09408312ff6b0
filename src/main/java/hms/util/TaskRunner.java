package hms.util;

import hms.ErrorProcessor;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the engine's work away from the event thread, one task at a time in the order given, so
 * that changes to a project never overlap. The engine thread ends when it has been idle for a
 * minute and is started again by the next task, so it never keeps the program from ending.
 */
public final class TaskRunner {

    /** The single engine thread and its queue. */
    private static final ThreadPoolExecutor ENGINE = createEngine();

    private TaskRunner() {
    }

    /**
     * @return the engine executor
     */
    private static ThreadPoolExecutor createEngine() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), new EngineThreadFactory());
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
        return ENGINE.submit(() -> {
            try {
                task.run();
            } catch (Throwable ex) {
                ErrorProcessor.notifyError(ex);
            }
        });
    }

    /**
     * Queues a task with a result on the engine thread; its failure is kept in the future.
     *
     * @param task the task
     * @param <T>  the result type
     * @return the task's future
     */
    public static <T> Future<T> submit(Callable<T> task) {
        return ENGINE.submit(task);
    }
}
