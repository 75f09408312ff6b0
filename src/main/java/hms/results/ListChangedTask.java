/*
 * Queued by the dispatcher's setNames; when run, it has onReachAdded queue a fresh update or
 * fallback task for every compute of the alternative.
 */
package hms.results;

class ListChangedTask implements Runnable {

  final ForecastEventDispatcher dispatcher;

  ListChangedTask(ForecastEventDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public void run() {
    this.dispatcher.manager.onReachAdded(this.dispatcher.alternative);
  }
}
