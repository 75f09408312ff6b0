/*
 * Computes one Yang transport step: it takes the grain class's discharge, the reach's sediment
 * sizes, density and viscosity and a critical unit stream power, evaluates a daily load with
 * TransportFormulas and scales it to the time step. Validation requires a specified component
 * type.
 */
package hms.model.basin.erosion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.model.basin.sediment.TransportProperties;
import hms.util.ParameterLine;

import java.util.List;

/**
 * Sediment transport computed with the Yang method.
 */
public class YangTransport extends SedimentTransport {

  public YangTransport(ElementSedimentSettings component) {
    super(component);
  }
  
  // time step is not used by this method
  @Override
  public void setTimeStep(int precision) { }
  
  @Override
  public int addTotals(MessagePoster errorHandler) {
    int errorCount = 0;
    int messageId;
    ErrorLevel errorLevel;
    Object[] args = new Object[0];
    ComponentType ct = getComponent().getType();
    // An unspecified component type is the only check, and it posts one ERROR with no message
    // arguments.
    if ( ct.equals(ComponentType.UNSPECIFIED) ) {
      messageId = 43760;
      errorLevel = ErrorLevel.ERROR;
      errorHandler.postMessage(messageId, args, errorLevel, ErrorDestination.DISPLAYLIST);
      ++errorCount;
    }
    return errorCount;
  }

  
  @Override
  public double computeTransport(ReachSedimentSettings basinSettings, GrainSizeClass element, double flow, double timeInterval) {
    double totalFlow = element.getDischarge();
    TransportProperties tp = basinSettings.getProperties();
    double d50 = tp.getD50();
    double d84 = tp.getD84();
    double deltaS = tp.getDensity();
    double vk = tp.getViscosity();
    // Computed from the reach settings by the inherited computeCriticalStress and passed on as the
    // critical unit stream power.
    double criticalUnitStreampower = computeCriticalStress(basinSettings);
    double totalLoad = TransportFormulas.INSTANCE.yang(totalFlow,
          d50, d84, deltaS, vk, basinSettings.getFlowAt(totalFlow), criticalUnitStreampower,
        1000.0, 0.0,
        false);
    // The daily load is scaled by the interval's share of a day; 900 seconds gives about 0.0104 of
    // it.
    double fractionOfDay = timeInterval / 86400.0;
    return fractionOfDay * totalLoad;
  }

  @Override
  public void assignSizeClasses(List<ParameterLine> lines) {
    // no size classes for this transport method
  }

  
  @Override
  public SedimentTransportMethod getTransportMethod() {
    return SedimentTransportMethod.YANG;
  }
}
