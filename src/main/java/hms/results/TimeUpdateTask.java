package hms.results;

import java.time.ZonedDateTime;

/**
 * Carries onExecuted to notifyExecuted, which rechecks only the empty-name compute.
 */
class TimeUpdateTask implements Runnable {

  final ZonedDateTime time;
  final ForecastEventDispatcher dispatcher;

  TimeUpdateTask(ForecastEventDispatcher dispatcher, ZonedDateTime time) {
    this.dispatcher = dispatcher;
    this.time = time;
  }

  @Override
  public void run() {
    this.dispatcher.manager.notifyExecuted(this.dispatcher.alternative, this.time);
  }
}
