package hms.model.met.wind;

import hms.model.project.AbstractComputeRun;

/**
 * The part of an interpolated wind component that takes the values interpolated for its record.
 */
interface InterpolatedWindDelegate {

    /**
     * Takes the interpolated values of a run into the component's series.
     *
     * @param run the run
     */
    void interpolate(AbstractComputeRun run);
}
