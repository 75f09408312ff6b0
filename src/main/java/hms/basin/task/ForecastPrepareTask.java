package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.forecast.ForecastAlternative;

import java.util.concurrent.Callable;

/**
 * Prepares a forecast for its compute: the forecast takes the alternative it computes, which
 * refreshes its compute defaults. call() returns 0, or -1 when there is no forecast of the name.
 */
public class ForecastPrepareTask implements Callable {

    private final String name;
    private final String alternative;

    /**
     * @param name        the forecast's name
     * @param alternative the name of the alternative it computes
     */
    public ForecastPrepareTask(String name, String alternative) {
        this.name = name;
        this.alternative = alternative;
    }

    /**
     * @return 0 when the forecast was prepared, -1 when it is missing or failed
     */
    public Integer execute() {
        try {
            ForecastAlternative forecast = DataStore.getProject().getForecastManager().getForecast(name);
            if (forecast == null) {
                return -1;
            }
            forecast.setComputeName(alternative);
            return 0;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return -1;
        }
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
