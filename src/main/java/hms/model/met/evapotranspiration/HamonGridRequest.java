package hms.model.met.evapotranspiration;

import hms.model.TimeStep;
import hms.model.met.temperature.AirTemperatureMethod;

/**
 * What the Hamon method hands each subbasin to compute a step of its grid cells: the step, the
 * coefficient and the temperature method that supplies the cells' temperatures.
 */
public class HamonGridRequest {

    private TimeStep step;
    private double coefficient;
    private AirTemperatureMethod airTemperatureMethod;

    /** @return the step */
    public TimeStep getStep() {
        return step;
    }

    /** @param step the step */
    public void setStep(TimeStep step) {
        this.step = step;
    }

    /** @return the coefficient */
    public double getCoefficient() {
        return coefficient;
    }

    /** @param coefficient the coefficient */
    public void setCoefficient(double coefficient) {
        this.coefficient = coefficient;
    }

    /** @return the temperature method */
    public AirTemperatureMethod getAirTemperatureMethod() {
        return airTemperatureMethod;
    }

    /** @param method the temperature method */
    public void setAirTemperatureMethod(AirTemperatureMethod method) {
        this.airTemperatureMethod = method;
    }
}
