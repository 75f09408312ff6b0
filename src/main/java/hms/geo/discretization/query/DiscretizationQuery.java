package hms.geo.discretization.query;

/** Shell, being written. */
public class DiscretizationQuery {
}
