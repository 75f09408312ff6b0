/*
 * Holds nine coefficients, A through I, as package-visible doubles, each 0.0 after construction.
 */
package hms.model.basin.erosion;

class SedimentCoefficients {
  double coefficientA;
  double coefficientB;
  double coefficientC;
  double coefficientD;
  double coefficientE;
  double coefficientF;
  double coefficientG;
  double coefficientH;
  double coefficientI;

  SedimentCoefficients(CoefficientSet set) {
  }
}
