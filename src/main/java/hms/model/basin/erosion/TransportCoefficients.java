/*
 * Holds five double coefficients, A through E, each 0.0 after construction.
 */
package hms.model.basin.erosion;

class TransportCoefficients {
  double coefficientA;
  double coefficientB;
  double coefficientC;
  double coefficientD;
  double coefficientE;

  TransportCoefficients(CoefficientSet set) {
  }
}
