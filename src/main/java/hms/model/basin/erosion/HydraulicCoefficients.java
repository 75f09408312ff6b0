/*
 * Holds coefficients A through F as package-visible doubles, each 0.0 after construction.
 */
package hms.model.basin.erosion;

class HydraulicCoefficients {
  double coefficientA;
  double coefficientB;
  double coefficientC;
  double coefficientD;
  double coefficientE;
  double coefficientF;

  HydraulicCoefficients(CoefficientSet set) {
  }
}
