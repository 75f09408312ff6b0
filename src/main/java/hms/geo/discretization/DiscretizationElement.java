package hms.geo.discretization;

/** Shell, being written. */
public class DiscretizationElement {
}
