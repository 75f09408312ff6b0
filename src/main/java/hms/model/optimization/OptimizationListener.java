package hms.model.optimization;

import hms.model.objective.ObjectiveType;
import hms.model.project.OutputControl;

import java.time.LocalDateTime;
import java.util.TimeZone;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * Listener of the settings of an optimization trial. A listener of the trial's project listeners
 * that also implements this interface hears of each change; every handler does nothing unless
 * overridden.
 */
public interface OptimizationListener {

    /** @param output the new time-series output level */
    default void outputChanged(OutputControl output) {
    }

    /** @param name the new basin model name */
    default void basinChanged(String name) {
    }

    /** @param name the new met model name */
    default void metChanged(String name) {
    }

    /** @param time the new start of the window */
    default void startChanged(LocalDateTime time) {
    }

    /** @param time the new end of the window */
    default void endChanged(LocalDateTime time) {
    }

    /** @param interval the new time interval in minutes */
    default void intervalChanged(int interval) {
    }

    /** @param zone the new time zone */
    default void timeZoneChanged(TimeZone zone) {
    }

    /** @param file the new results DSS file */
    default void dssFileChanged(String file) {
    }

    /** The trial was reset. */
    default void reset() {
    }

    /** @param type the new goal */
    default void goalChanged(GoalType type) {
    }

    /** @param type the new search method */
    default void searchTypeChanged(SearchType type) {
    }

    /** @param type the new objective function */
    default void objectiveFunctionChanged(ObjectiveType type) {
    }

    /** @param type the new objective type */
    default void objectiveTypeChanged(hms.model.optimization.ObjectiveType type) {
    }

    /** @param variable a variable that changed */
    default void variableChanged(OptimizationVariable variable) {
    }

    /** Every variable was removed. */
    default void variablesCleared() {
    }

    /** A variable was added or removed. */
    default void variableListChanged() {
    }

    /** @param variable a variable added */
    default void variableInserted(OptimizationVariable variable) {
    }

    /** @param variable a variable removed */
    default void variableRemoved(OptimizationVariable variable) {
    }

    /** The objective terms changed. */
    default void objectiveChanged() {
    }
}
