package app.model.basin.loss;

import hms.model.TimeStep;

import java.time.LocalDateTime;

/**
 * The state a loss method keeps through a compute: the water it holds, the loss it has taken and
 * the steps of its compute. A method keeps only the parts that apply to it; the others are empty.
 */
public interface AccountState {

    /** @return the baseflow the method's state gives, in cubic metres per second */
    default double getBaseFlow() { return 0.0; }

    /** @return the recession flow the method's state gives, in cubic metres per second */
    default double getRecessionFlow() { return 0.0; }

    /** @return the depth below which the method loses nothing more, in millimetres */
    default double getDepthLimit() { return 0.0; }

    /** @return the water the method can hold, in millimetres */
    default double getCapacity() { return 0.0; }

    /** Clears the volume of the current step. */
    default void resetVolume() { }

    /** Adds the rate of the current part to the volume of the step. */
    default void accumulateVolume() { }

    /** @param timeStep the step whose results are stored */
    default void storeOutput(TimeStep timeStep) { }

    /** Keeps the accumulated loss, so a repeated step starts from it. */
    default void saveAccumulatedLoss() { }

    /** Puts the kept accumulated loss back. */
    default void restoreAccumulatedLoss() { }

    /** Starts the accumulated loss again from the kept value. */
    default void resetAccumulatedLoss() { }

    /** @return true when a step may be computed in parts */
    default boolean supportsIncrements() { return false; }

    /** @param timeStepMinutes the length of the step */
    default void onTimeStep(double timeStepMinutes) { }

    /**
     * @param intensity the precipitation rate
     * @param excess the excess rate
     * @return 0
     */
    default int computeRate(double intensity, double excess) { return 0; }

    /**
     * Computes the loss of a step.
     *
     * @param time the end of the step
     * @param duration the length of the step, in hours
     * @param available the water available to lose, in millimetres
     * @return 0
     */
    default int computeLoss(LocalDateTime time, double duration, double available) { return 0; }

    /**
     * @param duration the length of the step
     * @return 0
     */
    default int resetTimeStep(double duration) { return 0; }

    /** @param flag true when the accumulated loss of a previous run starts the compute */
    default void setUseAccumulatedLoss(boolean flag) { }

    /** @return true when the method turns all precipitation into direct runoff */
    default boolean isDirectRunoff() { return false; }
}
