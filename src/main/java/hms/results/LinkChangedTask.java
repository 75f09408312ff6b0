package hms.results;

import hms.model.project.RunVariant;

import java.time.ZonedDateTime;

/**
 * Carries onEvent to notifyVariantChanged for the one variant that changed, with its time.
 */
class LinkChangedTask implements Runnable {

  final RunVariant link;
  final ZonedDateTime time;
  final ForecastEventDispatcher dispatcher;

  LinkChangedTask(ForecastEventDispatcher dispatcher, RunVariant link, ZonedDateTime time) {
    this.dispatcher = dispatcher;
    this.link = link;
    this.time = time;
  }

  @Override
  public void run() {
    this.dispatcher.manager.notifyVariantChanged(this.dispatcher.alternative, this.link, this.time);
  }
}
