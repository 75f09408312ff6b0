package hms.command;

import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.NoOpListener;
import hms.model.project.AbstractComputeRun;

/**
 * Follows the compute of the forecast alternative that the host asked to compute: when the
 * alternative starts its compute run, the handler attaches the run so that its progress and
 * messages reach the host; when the run ends, the handler tells the host that the compute has
 * ended and whether it succeeded.
 */
class ForecastEditor extends NoOpListener {

    /**
     * The handler told of the compute; null once detached, so events arriving after the detach
     * are dropped.
     */
    private volatile RtsForecastCommandHandler handler;

    /**
     * Registers with the alternative.
     *
     * @param forecast the alternative being computed
     * @param handler the handler told of the compute
     */
    ForecastEditor(ForecastAlternative forecast, RtsForecastCommandHandler handler) {
        super(forecast);
        this.handler = handler;
    }

    /**
     * Stops following the alternative.
     */
    @Override
    public void detach() {
        handler = null;
        super.detach();
    }

    /**
     * The compute run of the alternative has started: the handler watches it.
     */
    @Override
    public void onRunEvent(AbstractComputeRun run) {
        RtsForecastCommandHandler current = handler;
        if (current != null) {
            current.attachProject(run, false);
        }
    }

    /**
     * The compute run of the alternative has ended: the handler tells the host.
     */
    @Override
    public void onStatusEvent(AbstractComputeRun run, boolean success) {
        RtsForecastCommandHandler current = handler;
        if (current != null) {
            current.setShutdownRequested(success);
        }
    }
}
