/*
 * Computes one Wilcock transport step: it reads the grain class's discharge and gradation plus the
 * reach's transport properties, evaluates a daily load with TransportFormulas and scales it to the
 * time step, with no validation and no size classes.
 */
package hms.model.basin.erosion;

import hms.MessagePoster;
import hms.model.basin.sediment.TransportProperties;
import hms.util.ParameterLine;

import java.util.List;

/**
 * Sediment transport computed with the Wilcock method.
 */
public class WilcockTransport extends SedimentTransport {
  
  public WilcockTransport(ElementSedimentSettings component) {
    super(component);
  }
  
  @Override
  public void setTimeStep(int precision) {
    // time step is not used by this method
  }
  
  @Override
  public int addTotals(MessagePoster errorHandler) {
    return 0;
  }

  @Override
  public double computeTransport(ReachSedimentSettings basinSettings, GrainSizeClass element, double flow, double timeInterval) {
    double totalFlow = element.getDischarge();
    // Geometric mean of the 84th and 16th percentile sizes; for example, 4 and 1 give 2.
    double gm = Math.sqrt(element.getPercentile(84.0)*element.getPercentile(16.0));
    double sandFraction = 1;
    double patchiness = 0;
    // Patchiness is a 0/1 switch set by whether the element is covered.
    if ( element.isCovered() ) {
      patchiness = 1;
    }
    TransportProperties wp = basinSettings.getProperties();
    double totalLoad = TransportFormulas.INSTANCE.wilcock(
        totalFlow, gm, sandFraction,
        patchiness,
        wp.getRatio(), wp.getFlag(), wp.getDensity(),
        basinSettings.getTemperature(),1000.0,3.4E38,
        0., false);
    // Scales the daily load by the interval's share of 86400 seconds; an interval of 3600 gives
    // 1/24 of it.
    double fractionOfDay = timeInterval / 86400.0;
    return fractionOfDay * totalLoad;
  }

  @Override
  public void assignSizeClasses(List<ParameterLine> lines) {
    // no size classes for this transport method
  }

  @Override
  public SedimentTransportMethod getTransportMethod() {
    return SedimentTransportMethod.WILCOCK;
  }
}
