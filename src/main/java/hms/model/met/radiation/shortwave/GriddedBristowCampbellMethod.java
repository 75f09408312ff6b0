/*
 * Computes shortwave radiation per time step from temperatures, using a Bristow-Campbell
 * calculator with a monthly coefficient, and stores each result in the shortwave series.
 * applyProject walks the run's steps in order. For each step it takes the minimum and maximum
 * temperature from the parent's data source and a daily value looked up once per day, then passes
 * the result to accumulate before writing it.
 */
package hms.model.met.radiation.shortwave;

import hms.geo.transform.GridResolver;
import hms.model.TimeStep;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.met.temperature.MetDataSource;
import hms.model.project.AbstractComputeRun;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class GriddedBristowCampbellMethod
  extends GriddedMethodBase
{
  private final GridResolver campbell = new GridResolver();

  public GriddedBristowCampbellMethod(MetRecord r, int interval) {
    super(r, interval); } 
  public GriddedBristowCampbellMethod(GriddedBristowCampbellMethod original, MetRecord r) {
    super(original, r);
  }
  @Override
  public void dispose() {
    super.dispose();
    // Releases the resolver held by this method along with the base's resources.
    campbell.dispose();
  }

  @Override
  public ShortwaveMethodType getMethodType() {
    return ShortwaveMethodType.GRIDDED_BRISTOW_CAMPBELL;
  }

  @Override
  public void applyProject(AbstractComputeRun project)
  {
    MetDataSource dataSource = getParent().getDataSource();
    LocalDate previous = null;
    double daily = -3.4028234663852886E+38D;
    LocalDateTime end = project.getEndTime();
    for (TimeStep step = TimeStep.first(project); step.getEnd().isBefore(end); step = step.next()) {
      // The step is set first, so that accumulate keeps the maximum of the step's day.
      beforeTimeStep(step);
      double min = dataSource.getMinTemperature(step);
      double max = dataSource.getMaxTemperature(step);
      LocalDate next = step.getDate().plusDays(1L);
      // the daily value of the step's own day is looked up once, when the day changes
      if (!next.equals(previous)) {
        previous = next;
        daily = dataSource.getDailyValue(step.getDate());
      }
      // The temperature passed on is the step maximum, or the daily value when the maximum is
      // missing, or their mean when both exist; for example, 20 and 10 give 15.
      double tDaily = max;
      if (max == -3.4028234663852886E+38D)
        tDaily = daily;
      else if (daily != -3.4028234663852886E+38D) {
        tDaily = 0.5D * (max + daily);
      }
      double coefficient = getCoefficient(step.getDate().getMonthValue());
      // A new calculator is made for each step and given that month's coefficient, so no
      // calculator state carries over between steps.
      BristowCampbellCalculator sampler = createSampler();
      sampler.setParameter(coefficient);
      double radiation = sampler.compute(step, tDaily, min);
      accumulate(radiation);

      getShortWaveSeries().setEndValue(step, radiation);
    }
    // The flush runs once, after every step value has been set.
    getShortWaveSeries().flush();
  }

  @Override
  public Set<Measure> getGriddedStations() {
    return Collections.emptySet();
  }

  @Override
  public void beforeTimeStep(TimeStep step)
  {
    super.beforeTimeStep(step);
  }

  @Override
  public Collection getStations() {
    return getGriddedStations();
  }
}
