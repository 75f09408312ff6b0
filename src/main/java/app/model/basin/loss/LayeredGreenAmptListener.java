/*
 * Listens for lifecycle and process events of a layered Green and Ampt loss method. It passes the
 * method to LossRateMethodListener and keeps no state of its own; every handler here has an empty
 * body, so each event is accepted and ignored.
 */
package app.model.basin.loss;

import hms.ParameterValue;

public class LayeredGreenAmptListener extends LossRateMethodListener {

    /**
     * Construct a new LayeredGreenAmptListener for the given loss outputs.
     * @param outputs the model outputs
     */
    public LayeredGreenAmptListener(LayeredGreenAmptMethod outputs) {
        // The outputs reference goes only to the superclass; nothing in this class reads it.
        super(outputs);
    }

    public void onSimulationStart(ParameterValue parameterValue) {

    }

    public void onSimulationEnd(ParameterValue parameterValue) {

    }

    public void onReset(ParameterValue parameterValue) {

    }

    public void onRunStart(ParameterValue parameterValue) {

    }

    public void onRunEnd(ParameterValue parameterValue) {

    }

    public void onPrecipitation(ParameterValue parameterValue) {

    }

    public void onSaturation(ParameterValue parameterValue) {

    }

    public void onPercolation(ParameterValue parameterValue) {

    }

    public void onSeepage(ParameterValue parameterValue) {

    }

    public void onRecession(ParameterValue parameterValue) {

    }

    public void onDrying(ParameterValue parameterValue) {

    }

    public void onWetting(ParameterValue parameterValue) {

    }

    public void onOutput(ParameterValue parameterValue) {

    }

    public void onParameterSet(ParameterValue parameterValue) {

    }

    public void onInfiltration(ParameterValue parameterValue) {

    }

}
