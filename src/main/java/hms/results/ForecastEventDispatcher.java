package hms.results;

import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.NoOpListener;
import hms.model.project.RunVariant;
import hms.util.TaskRunner;

import java.time.ZonedDateTime;
import java.util.List;

/**
 * Listens to one alternative and turns every event into a TaskRunner task. The tasks hold this
 * dispatcher and read manager when they run, not when they are queued; manager stays after detach,
 * so that a task queued before the project closed runs against the disposed manager, whose
 * listeners are gone and whose rechecks end at once.
 */
public class ForecastEventDispatcher extends NoOpListener {

  ForecastResultsManager manager;

  /** The alternative whose events this dispatcher turns into tasks. */
  final ForecastAlternative alternative;

  public ForecastEventDispatcher(ForecastResultsManager owner, ForecastAlternative alternative, ForecastResultsManager manager) {
    super(alternative);
    this.manager = manager;
    this.alternative = alternative;
  }

  @Override
  public void onModified(ZonedDateTime time) {
    TaskRunner.submit(new TimeChangedTask(this, time));
  }

  @Override
  public void onUpdate() {
    TaskRunner.submit(new RefreshTask(this));
  }

  @Override
  public void onExecuted(ZonedDateTime time) {
    TaskRunner.submit(new TimeUpdateTask(this, time));
  }

  @Override
  public void onEvent(RunVariant variant, ZonedDateTime time) {
    TaskRunner.submit(new LinkChangedTask(this, variant, time));
  }

  /**
   * The names are ignored; any change only triggers the per-compute recheck.
   */
  @Override
  public void setNames(List<String> names) {
    TaskRunner.submit(new ListChangedTask(this));
  }
}
