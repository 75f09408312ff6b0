package hms.results;

import java.time.ZonedDateTime;

/**
 * Carries onModified to onTimeChanged, which rechecks every compute.
 */
class TimeChangedTask implements Runnable {

  final ZonedDateTime time;
  final ForecastEventDispatcher dispatcher;

  TimeChangedTask(ForecastEventDispatcher dispatcher, ZonedDateTime time) {
    this.dispatcher = dispatcher;
    this.time = time;
  }

  @Override
  public void run() {
    this.dispatcher.manager.onTimeChanged(this.dispatcher.alternative, this.time);
  }
}
