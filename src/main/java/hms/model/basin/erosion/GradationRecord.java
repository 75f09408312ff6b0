/*
 * Holds two double coefficients and a count, all zero after construction.
 */
package hms.model.basin.erosion;

class GradationRecord {
  double coefficientA;
  double coefficientB;
  int count;

  GradationRecord(CoefficientSet set) {
  }
}
