package hms.model.met.temperature;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.TimeStep;
import hms.model.data.DataStore;
import hms.model.data.ManagedTimeSeries;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Temperatures that the disaggregation of daily minimum and maximum grids has filled in for a
 * subbasin's record.
 */
class TemperatureDisaggregatorTest {

    @AfterEach
    void clearStore() {
        DataStore.clear();
    }

    /**
     * A filled day of hourly temperatures 0, 1, ..., 23 C averages 11.5 C: the daily average asked
     * for at 06:00 is that mean, not the 6 C of the hour, and stays so for the rest of the day.
     */
    @Test
    void dailyAverageOfAFilledRecordIsTheMeanOfItsDay() {
        MeteorologicModel model = new MeteorologicModel("Met", DataStore.instance().getProjectOptions());
        AirTemperatureMethod method = model.setTemperatureMethod(TemperatureMethod.METSIM_TEMPERATURE);
        MetStation upland = model.addSubbasin("Upland");
        MetDataSource source = upland.getTemperatureModel();
        LocalDateTime start = LocalDateTime.of(2024, 1, 1, 0, 0);
        for (ManagedTimeSeries series : List.of(source.getTemperatureSeries(), source.getDailyMinSeries(),
                source.getDailyMaxSeries(), source.getDailyMeanSeries())) {
            series.setTimeWindow(start, start.plusDays(1), 60);
        }
        TemperatureAccumulator day = new TemperatureAccumulator(source);
        TimeStep step = TimeStep.of(start, 60);
        for (int hour = 0; hour < 24; hour++, step = step.next()) {
            source.getTemperatureSeries().setValue(step, hour);
            day.accumulate(hour);
        }
        day.flush(start.toLocalDate());
        source.setComputed(true);

        assertEquals(11.5, method.getDailyAverage(upland.getElement(), TimeStep.of(start.plusHours(6), 60)), 1e-9);
        assertEquals(11.5, method.getDailyAverage(upland.getElement(), TimeStep.of(start.plusHours(18), 60)), 1e-9);
    }
}
