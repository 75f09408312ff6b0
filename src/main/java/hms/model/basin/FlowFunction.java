package hms.model.basin;

/**
 * A function of flow whose root a solver finds.
 */
public interface FlowFunction {

    /**
     * @param flow a flow
     * @return the value of the function at the flow
     */
    double compute(double flow);
}
