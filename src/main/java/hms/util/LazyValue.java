/*
 * Runs a supplier at most once, on the first get, and keeps its result or its failure for every
 * later get. FutureTask.run does nothing once the task has started, and FutureTask.get waits for a
 * run in progress on another thread.
 */
package hms.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

public final class LazyValue<T> implements Supplier<T> {
  private final FutureTask<T> task;

  private LazyValue(Supplier<T> supplier) {
    this.task = new FutureTask<>(supplier::get);
  }

  public static <T> LazyValue<T> of(Supplier<T> supplier) {
    return new LazyValue<>(supplier);
  }

  @Override
  public T get() {
    task.run();
    try {
      return task.get();
    } catch (InterruptedException e) {
      // Sets the interrupt flag again so that callers further up can still see it.
      Thread.currentThread().interrupt();
      throw new IllegalStateException("Interrupted during lazy init", e);
    } catch (ExecutionException e) {
      // A failing supplier is not run again; each later get rethrows its stored exception,
      // wrapped.
      throw new IllegalStateException("Exception in lazy init", e.getCause());
    }
  }
}
