package hms.basin.task;

import java.util.concurrent.Callable;

/**
 * Computes a forecast for one of its alternatives. call() returns the compute's status: 0 when it
 * succeeded, -1 when it failed or there is no forecast of the name.
 */
public class ForecastRunTask implements Callable {

    private final String name;
    private final String alternative;
    private final boolean overwrite;

    /**
     * @param name        the forecast's name
     * @param alternative the name of the alternative computed
     * @param overwrite   the batch's overwrite setting, handed to the compute
     */
    public ForecastRunTask(String name, String alternative, boolean overwrite) {
        this.name = name;
        this.alternative = alternative;
        this.overwrite = overwrite;
    }

    /**
     * @return the compute's status, or -1
     */
    public Integer execute() {
        // The whole-basin compute of the task that also computes to one element.
        return new OpenEditorShowTask(name, alternative, null, overwrite).execute();
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
