/*
 * Holds one subbasin's emergency debris-flow parameters as editable text for a table row, starting
 * from a snapshot of a UsgsEmergencyDebrisFlow. Three listeners built in the constructor keep the
 * row current: model parameter changes, element renames, and removal or renaming of
 * gradation-curve records. Setters fire property changes, the modified checks compare the row's
 * text with the model, applyChanges writes the edits back, and dispose detaches the listeners.
 */
package hms.gui.k.editors;

import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.ElementListener;
import hms.model.basin.erosion.EmergencyDebrisFlowListener;
import hms.model.basin.erosion.EmergencyDebrisFlowParameter;
import hms.model.basin.erosion.UsgsEmergencyDebrisFlow;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;
import hms.model.data.DataAdapter;
import hms.model.data.DataStore;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public class ErosionSubbasinRow implements Disposable, ElementView, ParameterSettable {

  private static final Logger logger = Logger.getLogger(ErosionSubbasinRow.class.getName());

  private final UsgsEmergencyDebrisFlow subbasin;
  /**
   * Package-private so that SubbasinNameListener can assign it directly when the element is
   * renamed.
   */
  String name;
  /**
   * Also used by SubbasinNameListener, which fires its "name" event through this support.
   */
  final PropertyChangeSupport support;
  private String flowRateThreshold;
  private String watershedRelief;
  private String totalBurnArea;
  private String concentrationExponent;
  private String gradationCurveName;

  private final EmergencyDebrisFlowListener basinListener;
  private final ElementListener nameListener;
  private final DataAdapter tableListener;

  public ErosionSubbasinRow(UsgsEmergencyDebrisFlow subbasin) {
    this.subbasin = subbasin;
    name = subbasin.getElement().getName();
    support = new PropertyChangeSupport(this);
    flowRateThreshold = subbasin.getFlowRateThreshold().toString();
    watershedRelief = subbasin.getWatershedRelief().toString();
    totalBurnArea = subbasin.getTotalBurnArea().toString();
    concentrationExponent = subbasin.getConcentrationExponent().toString();
    gradationCurveName = subbasin.getGradationCurve().getName();

    // Each listener holds this row as its owner and stays attached until dispose.
    basinListener = new SubbasinBasinListener(this, subbasin);
    nameListener = new SubbasinNameListener(this, subbasin.getElement());
    tableListener = new SubbasinTableListener(this, DataStore.getDataSource());
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public ElementIdentifier getIdentifier() {
    // Built from the current name, which the name listener updates after a rename.
    return ReachKeys.forName(name);
  }

  public String getFlowRateThreshold() {
    return flowRateThreshold;
  }

  public void setFlowRateThreshold(String flowRateThreshold) {
    String oldValue = this.flowRateThreshold;
    this.flowRateThreshold = flowRateThreshold;
    // PropertyChangeSupport sends no event when the old and new values are equal and non-null, so
    // writing the same text again is silent.
    support.firePropertyChange("flowRateThreshold", oldValue, flowRateThreshold);
  }

  public boolean isFlowRateThresholdModified() {
    // The comparison is textual, so a value that means the same number but is spelled differently
    // from the model's toString still counts as modified.
    return !flowRateThreshold.equals(subbasin.getFlowRateThreshold().toString());
  }

  public String getWatershedRelief() {
    return watershedRelief;
  }

  public void setWatershedRelief(String watershedRelief) {
    String oldValue = this.watershedRelief;
    this.watershedRelief = watershedRelief;
    support.firePropertyChange("watershedRelief", oldValue, watershedRelief);
  }

  public boolean isWatershedReliefModified() {
    return !watershedRelief.equals(subbasin.getWatershedRelief().toString());
  }

  public String getTotalBurnArea() {
    return totalBurnArea;
  }

  public void setTotalBurnArea(String totalBurnArea) {
    String oldValue = this.totalBurnArea;
    this.totalBurnArea = totalBurnArea;
    // Events for this field carry the property name "TotalBurnArea", so a listener that filters by
    // name must use that spelling.
    support.firePropertyChange("TotalBurnArea", oldValue, totalBurnArea);
  }

  public boolean isTotalBurnAreaModified() {
    return !totalBurnArea.equals(subbasin.getTotalBurnArea().toString());
  }

  public String getConcentrationExponent() {
    return concentrationExponent;
  }

  public void setConcentrationExponent(String concentrationExponent) {
    String oldValue = this.concentrationExponent;
    this.concentrationExponent = concentrationExponent;
    support.firePropertyChange("concentrationExponent", oldValue, concentrationExponent);
  }

  public boolean isConcentrationExponentModified() {
    return !concentrationExponent.equals(subbasin.getConcentrationExponent().toString());
  }

  public String getGradationCurveName() {
    return gradationCurveName;
  }

  public void setGradationCurveName(String gradationCurveName) {
    String oldValue = this.gradationCurveName;
    this.gradationCurveName = gradationCurveName;
    support.firePropertyChange("gradationCurveName", oldValue, gradationCurveName);
  }

  public boolean isGradationCurveNameModified() {
    // Compares with the name of the curve the model currently holds; after a record rename, the
    // table listener updates this row's name to the new one.
    return !gradationCurveName.equals(subbasin.getGradationCurve().getName());
  }

  @Override
  public void applyChanges() {
    // Push edited values to the model; a non-zero status clears the cell.
    if (subbasin.setFlowRateThreshold(flowRateThreshold) != 0) {
      setFlowRateThreshold("");
    }
    if (subbasin.setWatershedRelief(watershedRelief) != 0) {
      setWatershedRelief("");
    }
    if (subbasin.setTotalBurnArea(totalBurnArea) != 0) {
      setTotalBurnArea("");
    }
    if (subbasin.setConcentrationExponent(concentrationExponent) != 0) {
      setConcentrationExponent("");
    }
    if (subbasin.getGradationCurve().setName(gradationCurveName) != 0) {
      setGradationCurveName("");
    }
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    support.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    support.removePropertyChangeListener(listener);
  }

  @Override
  public void dispose() {
    basinListener.detach();
    nameListener.detach();
    tableListener.detach();
  }

  @Override
  public void setParameter(String parameter, String value) {
    if (parameter.equals(EmergencyDebrisFlowParameter.RELIEF.toString())) {
      setWatershedRelief(value);
    } else if (parameter.equals(EmergencyDebrisFlowParameter.TOTAL_BURN_AREA.toString())) {
      setTotalBurnArea(value);
    } else {
      throw new IllegalArgumentException("Invalid parameter = " + parameter);
    }
  }
}
