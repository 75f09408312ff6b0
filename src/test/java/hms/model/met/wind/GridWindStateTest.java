package hms.model.met.wind;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.TimeStep;
import hms.model.data.DataStore;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;

import java.time.LocalDateTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A record of a gridded wind method keeps its speeds in km/h, as the grid gives them, and hands
 * them on in m/s.
 */
class GridWindStateTest {

    @AfterEach
    void clearStore() {
        DataStore.clear();
    }

    /**
     * Once the record takes its stored values as they are, as after a run filled them from the
     * grid, a stored 36 km/h is still handed on as 10 m/s.
     */
    @Test
    void storedSpeedIsHandedOnInMetresPerSecond() {
        MeteorologicModel model = new MeteorologicModel("Met", DataStore.instance().getProjectOptions());
        GridWindState state = new GridWindState(new MetStation("Upland", model), 2);
        LocalDateTime start = LocalDateTime.of(2024, 1, 1, 0, 0);
        state.setTimeWindow(start, start.plusHours(3), 60);
        TimeStep step = TimeStep.of(start, 60);
        state.getSeries().setEndValue(step, 36.0);
        state.setLoading(true);

        assertEquals(10.0, state.valueAt(step), 1e-9);
    }
}
