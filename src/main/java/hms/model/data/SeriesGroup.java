package hms.model.data;

/**
 * Groups of the series of an element's results.
 */
public enum SeriesGroup {
	/** All */
	ALL,
	/** Hydro */
	HYDRO,
	/** Sediment */
	SEDIMENT;
}
