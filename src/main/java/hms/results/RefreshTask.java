/*
 * Reads the dispatcher's manager and alternative only when run, then has notifyStatus queue a
 * recheck of every compute of that alternative.
 */
package hms.results;

/**
 * Carries onUpdate to notifyStatus.
 */
class RefreshTask implements Runnable {

  final ForecastEventDispatcher dispatcher;

  RefreshTask(ForecastEventDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public void run() {
    this.dispatcher.manager.notifyStatus(this.dispatcher.alternative);
  }
}
