package app.model.basin.loss;

import hms.model.TimeStep;

import java.time.LocalDateTime;

/**
 * A loss method that infiltrates water into the soil through a wetting front: its rates, the
 * infiltration of a step, and the state kept between steps.
 */
public interface InfiltrationMethod {

    /** @return the rate water leaves the surface, in millimetres per hour */
    double getSurfaceRate();

    /** @return the rate water percolates below the soil, in millimetres per hour */
    double getPercolationRate();

    /** @return the rate of runoff, in millimetres per hour */
    double getRunoffRate();

    /** @return the rate of infiltration, in millimetres per hour */
    double getInfiltrationRate();

    /** Clears the depth accumulated in the step. */
    void resetAccumulated();

    /** Adds the last infiltrated depth to the step's total. */
    void accumulate();

    /** @param step the step the accumulated depth is reported to */
    void reportTo(TimeStep step);

    /** Keeps the state, so a repeated step starts from it. */
    void saveState();

    /** Puts the kept state back. */
    void restoreState();

    /** Ends a step. */
    void finishStep();

    /** @return true when the method computes */
    boolean isActive();

    /** @param rainfall the rainfall of the step */
    void onRainfall(double rainfall);

    /**
     * @param excess the excess rate
     * @param duration the length of the step
     * @return 0
     */
    int computeRate(double excess, double duration);

    /**
     * Infiltrates the rainfall of a step.
     *
     * @param current the end of the step
     * @param rainfall the rainfall of the step, in millimetres
     * @param duration the length of the step, in hours
     * @return 0 on success
     */
    int infiltrate(LocalDateTime current, double rainfall, double duration);

    /**
     * @param duration the length of the step
     * @return 0
     */
    int reset(double duration);
}
