package hms.model.basin.erosion;

/**
 * The set of regression coefficients that the coefficient holders of a transport or erosion
 * equation are filled from. The holders start at 0 and carry no reference to the set.
 */
final class CoefficientSet {
}
