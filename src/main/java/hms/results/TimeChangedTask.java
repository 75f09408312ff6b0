/*
 * Holds the event time taken from the dispatcher and, on a TaskRunner thread, hands it with the
 * dispatcher's alternative to whichever manager the dispatcher holds at run time.
 */
package hms.results;

import java.time.ZonedDateTime;

/**
 * Carries onModified to notifyModified, which rechecks every compute.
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
    this.dispatcher.manager.notifyModified(this.dispatcher.alternative, this.time);
  }
}
