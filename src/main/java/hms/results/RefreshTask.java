package hms.results;

/**
 * Carries onUpdate to setResultWriter.
 */
class RefreshTask implements Runnable {

  final ForecastEventDispatcher dispatcher;

  RefreshTask(ForecastEventDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public void run() {
    this.dispatcher.manager.setResultWriter(this.dispatcher.alternative);
  }
}
