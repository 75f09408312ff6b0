package hms.model.project;

import java.util.List;

/**
 * A holder of computes that the project keeps beside its simulation runs, such as the forecast
 * alternatives and the uncertainty analyses.
 */
public interface ForecastSource {

    /**
     * @return the computes that the holder keeps
     */
    List<? extends ComputeSpecification> getComputeSpecifications();
}
