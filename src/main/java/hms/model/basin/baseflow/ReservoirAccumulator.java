package hms.model.basin.baseflow;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;

/**
 Summarizes mass balance results for use by basin components.
*/

public class ReservoirAccumulator
{

/**
 * Basin component to which this callback is linked.
*/

final Baseflow component;

/**
 Sum of primary rates.
 */

double sumPrimary;

/**
Sum of secondary rates.
*/

double sumSecondary;


/**
 * The default constructor.
 *
 * @param component the primary component.
 */

public ReservoirAccumulator( Baseflow component )
{
	this.component = component;
}

/**
 Add a flux contribution.
 @param rate The contributing rate.
 */

protected void addPrimary( BasinRate rate )
{
	// Primary rates add flux only, with no value weighting.
	double flux = rate.getFlux();
	sumPrimary += flux;
}


/**
 Callback beginning a time window of accumulation
 @param ts current time step
 */

protected void beginStep( TimeStep ts )
{

}

/**
 Clear the accumulated mass balance.
*/

protected void reset()
{
	sumPrimary = 0.;
	sumSecondary = 0.;
}

/**
 Add a flux contribution.
 @param rate The contributing rate.
 */

protected void addSecondary( BasinRate rate )
{
	// Secondary flux also counts toward sumPrimary, so endStep gives a flux-weighted mean.
	// Example: secondary fluxes 2 and 3 with values 10 and 20 give (20+60)/5 = 16.
	double flux = rate.getFlux();
	sumPrimary += flux;
	sumSecondary += flux*rate.getValue();
}

/**
 Callback for the end of a time window ofaccumulation
 @param ts current time step
 */

protected void endStep( TimeStep ts )
{
	// Sums are not cleared here, so reset must run between steps. With no flux added, 0/0 gives
	// NaN.
	double baseflow = sumSecondary / sumPrimary;
	component.getTimeSeries().setEndValue( ts, baseflow );
}


}
