package hms.model.basin.routing;

/**
 * State maintained during a routing operation.
 */
class RouteState
{
	/**
	 * Values bracketing one internal step; times are seconds from start.
	 */
	double startTime;
	double startOutflow;
	double startVolume;
	double endTime;
	double endOutflow;
	double endVolume;
}
