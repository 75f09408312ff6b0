package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.forecast.ForecastAlternative;

import java.util.concurrent.Callable;

/**
 * Computes a forecast for one of its alternatives, whole or up to one of its elements, while its
 * dialog shows the progress. call() returns the compute's status: 0 when it succeeded, -1 when it
 * failed or there is no forecast of the name.
 */
public class OpenEditorShowTask implements Callable {

    private final String name;
    private final String alternative;
    private final String element;
    private final boolean override;

    /**
     * @param name        the forecast's name
     * @param alternative the name of the alternative computed
     * @param element     the element the compute ends at, or null or empty for the whole basin
     * @param override    the caller's flag, handed to the compute
     */
    public OpenEditorShowTask(String name, String alternative, String element, boolean override) {
        this.name = name;
        this.alternative = alternative;
        this.element = element;
        this.override = override;
    }

    /**
     * @return the compute's status, or -1
     */
    public Integer execute() {
        try {
            ForecastAlternative forecast = DataStore.getProject().getForecastManager().getForecast(name);
            if (forecast == null) {
                return -1;
            }
            forecast.setComputeName(alternative);
            return element == null || element.isEmpty()
                    ? forecast.compute(override)
                    : forecast.computeElement(element, override);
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
