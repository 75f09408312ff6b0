/*
 * Relays coefficient changes from a GrainCoefficients model to the matching SedimentGrainEditor
 * setters, turning each ParameterValue into its string form. Because the setters fire property
 * events, a model-side change reaches the editor's listeners the same way a user edit does.
 */
package hms.gui.k.editors;

import hms.ParameterValue;
import hms.model.basin.erosion.GrainSizeGroup;
import hms.model.basin.erosion.GrainCoefficientListener;
import hms.model.basin.erosion.GrainCoefficients;

import java.util.logging.Level;

class SedimentGrainCoefficientBinding extends GrainCoefficientListener {

  final SedimentGrainEditor editor;

  SedimentGrainCoefficientBinding(SedimentGrainEditor editor, GrainCoefficients element) {
    super(element);
    this.editor = editor;
  }

  @Override
  public void onDispersionChanged(GrainSizeGroup kind, ParameterValue value) {
    // Each of the six size groups maps to its own dispersion setter; value must be non-null
    // because toString is called on it.
    switch (kind) {
      case CLAY:
        editor.setClayDispersion(value.toString());
        break;
      case SILT:
        editor.setSiltDispersion(value.toString());
        break;
      case SAND:
        editor.setSandDispersion(value.toString());
        break;
      case GRAVEL:
        editor.setGravelDispersion(value.toString());
        break;
      case COBBLE:
        editor.setCobbleDispersion(value.toString());
        break;
      case BOULDER:
        editor.setBoulderDispersion(value.toString());
        break;
      // Any other group leaves the editor unchanged and is only logged at SEVERE.
      default:
        final String message = String.format("Unsupported grain type '%s' for dispersion coefficient. Supported: [CLAY, SILT, SAND, GRAVEL, COBBLE, BOULDER]", kind.getLabel());
        SedimentGrainEditor.LOGGER.log(Level.SEVERE, message);
    }
  }

  @Override
  public void onTravelChanged(GrainSizeGroup kind, ParameterValue value) {
    // Uses the same group-to-setter mapping as the dispersion handler, here for travel values.
    switch (kind) {
      case CLAY:
        editor.setClayTravel(value.toString());
        break;
      case SILT:
        editor.setSiltTravel(value.toString());
        break;
      case SAND:
        editor.setSandTravel(value.toString());
        break;
      case GRAVEL:
        editor.setGravelTravel(value.toString());
        break;
      case COBBLE:
        editor.setCobbleTravel(value.toString());
        break;
      case BOULDER:
        editor.setBoulderTravel(value.toString());
        break;
      // Any other group leaves the editor unchanged and is only logged at SEVERE.
      default:
        final String message = String.format("Unsupported grain type '%s' for dispersion coefficient. Supported: [CLAY, SILT, SAND, GRAVEL, COBBLE, BOULDER]", kind.getLabel());
        SedimentGrainEditor.LOGGER.log(Level.SEVERE, message);
    }
  }
}
