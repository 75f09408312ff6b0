/*
 * Holds coefficients A through G as package-visible doubles, each 0.0 after construction.
 */
package hms.model.basin.erosion;

class ErosionCoefficients {

  double coefficientA;
  double coefficientB;
  double coefficientC;
  double coefficientD;
  double coefficientE;
  double coefficientF;
  double coefficientG;

  ErosionCoefficients(CoefficientSet set) {
  }
}
