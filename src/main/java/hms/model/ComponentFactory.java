/*
 * Two static switch dispatchers turn an ElementType and a text code into that category's objects.
 * createMethod resolves the code to the method enum for the given element type. createParameter
 * reads the element type back from the category, casts the category to that enum, and passes the
 * code and forecast index to the enum's own factory. Element types not listed in a switch throw
 * IllegalArgumentException.
 */
package hms.model;

import hms.model.basin.RouteMethod;
import hms.model.basin.blending.BlendingMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.channelloss.ChannelLossType;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.hydraulics.ControlStructureMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.reservoir.OutflowMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.temperature.TemperatureMethod;
import hms.model.project.ComputeSpecType;
import hms.model.project.ComputeSpecification;
import app.model.basin.loss.LossMethod;

public class ComponentFactory {

  /**
   * Most categories look the code up with fromName, but channel loss/gain uses its internal name
   * and precipitation uses its description. COMPUTE_SPEC ignores the code and always returns NONE.
   */
  public static CategoryType createMethod(ElementType type, String code) {
    return switch (type) {
      case AIR_TEMPERATURE     -> TemperatureMethod.fromName(code);
      case BASEFLOW            -> BaseflowMethod.fromName(code);
      case BLENDING            -> BlendingMethod.fromName(code);
      case CANOPY              -> CanopyMethod.fromName(code);
      case CHANNEL_LOSS_GAIN   -> ChannelLossType.fromInternalName(code);
      case CHANNEL_ROUTE       -> RouteMethod.fromName(code);
      case COMPUTE_SPEC        -> ComputeSpecType.NONE;
      case CONTROL_STRUCTURE   -> ControlStructureMethod.fromName(code);
      case DIVERSION           -> DiversionType.fromName(code);
      case EROSION             -> ErosionMethod.fromName(code);
      case LOSS_RATE           -> LossMethod.fromName(code);
      case PRECIP              -> PrecipMethodType.fromDescription(code);
      case RESERVOIR           -> OutflowMethod.fromName(code);
      case SNOW                -> SnowMethod.fromName(code);
      case SURFACE             -> SurfaceMethod.fromName(code);
      case TRANSFORM           -> TransformMethod.fromName(code);
      default                  -> throw new IllegalArgumentException("category = " + type);
    };
  }

  public static Parameter<?> createParameter(CategoryType category, String code,
                                             int forecastIndex) {
    // The element type is taken from the category rather than passed in, so the category alone
    // chooses the branch.
    ElementType elementType = category.getElementType();
    return switch (elementType) {
      // Each cast holds only if the category's getElementType matches its own enum; a mismatch
      // throws ClassCastException.
      case AIR_TEMPERATURE     -> TemperatureMethod.createParameter((TemperatureMethod) category, code, forecastIndex);
      case BASEFLOW            -> BaseflowMethod.createParameter((BaseflowMethod) category, code, forecastIndex);
      case BLENDING            -> BlendingMethod.createParameter((BlendingMethod) category, code, forecastIndex);
      case CANOPY              -> CanopyMethod.createParameter((CanopyMethod) category, code, forecastIndex);
      case CHANNEL_LOSS_GAIN   -> ChannelLossType.createParameter((ChannelLossType) category, code, forecastIndex);
      case CHANNEL_ROUTE       -> RouteMethod.createParameter((RouteMethod) category, code, forecastIndex);
      // This branch ignores both the category and forecastIndex and builds from the code alone.
      case COMPUTE_SPEC        -> ComputeSpecification.createParameter(code);
      case CONTROL_STRUCTURE   -> ControlStructureMethod.createParameter((ControlStructureMethod) category, code, forecastIndex);
      // Diversion and precipitation use differently named factories (createRecord and createInput)
      // but fill the same role as createParameter.
      case DIVERSION           -> DiversionType.createRecord((DiversionType) category, code, forecastIndex);
      case EROSION             -> ErosionMethod.createParameter((ErosionMethod) category, code, forecastIndex);
      case LOSS_RATE           -> LossMethod.createParameter((LossMethod) category, code, forecastIndex);
      case PRECIP              -> PrecipMethodType.createInput((PrecipMethodType) category, code, forecastIndex);
      case RESERVOIR           -> OutflowMethod.createParameter((OutflowMethod) category, code, forecastIndex);
      case SNOW                -> SnowMethod.createParameter((SnowMethod) category, code, forecastIndex);
      case SURFACE             -> SurfaceMethod.createParameter((SurfaceMethod) category, code, forecastIndex);
      case TRANSFORM           -> TransformMethod.createParameter((TransformMethod) category, code, forecastIndex);
      default                  -> throw new IllegalArgumentException("category = " + elementType);
    };
  }
}
