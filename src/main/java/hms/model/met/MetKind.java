package hms.model.met;

/**
 * The kind of a met component, so that clients can pick out the kinds they care about. C is the
 * kind of a plain component; the others mark the evapotranspiration components by method.
 */
public enum MetKind
{
	C,
	EVAPOTRANSPIRATION,
	HAMON,
	HARGREAVES,
	ANNUAL_ET
}
