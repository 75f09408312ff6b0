package hms.model.basin.baseflow;

import hms.ParameterValue;
import hms.TriState;

/**
 An interface class contains the recession parameters to specify the definition of a recession..
*/
public interface RecessionParameters {
/**
 * Getters return ParameterValue objects. Setters take text and return 0 on success and non-zero on
 * error.
 */
public ParameterValue getInitialBaseflow();
public ParameterValue getInitialFlowRatio();

/**
 * Both a threshold flow and a threshold-to-peak ratio exist; usesFlowRatio and setBaseflowMode
 * tell the caller which mode applies.
 */
public ParameterValue getThresholdFlow();
public ParameterValue getThresholdFlowToPeakRatio();
public ParameterValue getRecessionFactor();

/**
 Checks whether the recession parameters use a flow ratio.
 @return True if a flow ratio is used.
 */

public boolean usesFlowRatio ( );

/**
 * Sets the baseflow mode.
 * @param mode flow ratio flag.
 */

public void setBaseflowMode(TriState mode);

/**
Sets the recession recession factor for routing.
@param value The recession parameter.
@return 0 on success, non zero on error.
*/

public int setRecessionFactor(String value);

/**
Initializes the baseflow value for simulation start
@param value The flow rate.
@return 0 on success, non zero on error.
*/

public int setInitialBaseflow(String value);


/**
Initializes the recession factor for simulation start
@param value The factor.
@return 0 on success, non zero on error.
*/

public int setInitialFlowRatio(String value);

/**
Initializes the threshold for recession flow (transition to baseflow)
@param value The flow rate.
@return 0 on success, non zero on error.
*/

public int setThresholdFlow(String value);

/**
Initializes the ratio of threshold to peak flow (transition to baseflow)
@param value The ratio.
@return 0 on success, non zero on error.
*/

public int setThresholdFlowToPeakRatio(String value);


/**
Tells the model when any connected parameters have been updated.
 @param resetting Flag indicating that the parameter values are starting to be overridden
 */
 
void updateBaseflow (boolean resetting);

}
