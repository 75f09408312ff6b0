package hms.model.optimization;

/**
 * Follows one optimization variable for a view until disposed.
 */
public class OptimizationVariableListener {

    private OptimizationVariable variable;

    /**
     * @param variable the variable the view shows
     */
    public OptimizationVariableListener(OptimizationVariable variable) {
        this.variable = variable;
    }

    /**
     * Stops following the variable.
     */
    public void detach() {
        variable = null;
    }
}
