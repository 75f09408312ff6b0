/*
 * Holds one subbasin's long-term debris-flow parameters as editable text for a table row, starting
 * from a snapshot of a UsgsLongTermDebrisFlow. Three listeners built in the constructor keep the
 * row current: one copies model parameter changes in, one follows element renames, and one follows
 * removal or renaming of gradation-curve records. Setters fire property changes, the modified
 * checks compare against the model, applyChanges writes the edits back, and dispose detaches the
 * listeners.
 */
package hms.gui.k.editors;

import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.ElementListener;
import hms.model.basin.erosion.BurnDateListener;
import hms.model.basin.erosion.LongTermDebrisFlowParameter;
import hms.model.basin.erosion.UsgsLongTermDebrisFlow;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;
import hms.model.data.DataAdapter;
import hms.model.data.DataStore;
import hms.util.DateTimes;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.LocalDate;
import java.util.Objects;

public class ErosionLtRow implements Disposable, ElementView, ParameterSettable {

  private final UsgsLongTermDebrisFlow subbasin;
  /**
   * Package-private so that ErosionLtNameListener can assign it directly when the element is
   * renamed.
   */
  String name;
  /**
   * Also used by ErosionLtNameListener, which fires its "name" event through this support.
   */
  final PropertyChangeSupport support;
  private String flowRateThreshold;
  private String watershedRelief;
  private String totalBurnArea;
  /**
   * Stored as a LocalDate, not text; getBurnDate and setBurnDate convert through DateTimes.
   */
  private LocalDate burnDate;
  private String concentrationExponent;
  private String gradationCurveName;

  private final BurnDateListener basinListener;
  private final ElementListener nameListener;
  private final DataAdapter tableListener;

  public ErosionLtRow(UsgsLongTermDebrisFlow subbasin) {
    this.subbasin = subbasin;
    name = subbasin.getElement().getName();
    support = new PropertyChangeSupport(this);
    flowRateThreshold = subbasin.getFlowRateThreshold().toString();
    watershedRelief = subbasin.getWatershedRelief().toString();
    totalBurnArea = subbasin.getTotalBurnArea().toString();
    burnDate = subbasin.getBurnDate();
    concentrationExponent = subbasin.getConcentrationExponent().toString();
    gradationCurveName = subbasin.getGradationCurve().getName();

    // Each listener holds this row as its owner. They are detached only by dispose.
    basinListener = new ErosionLtBasinListener(this, subbasin);
    nameListener = new ErosionLtNameListener(this, subbasin.getElement());
    tableListener = new ErosionLtTableListener(this, DataStore.getDataSource());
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

  String getFlowRateThreshold() {
    return flowRateThreshold;
  }

  void setFlowRateThreshold(String flowRateThreshold) {
    String oldValue = this.flowRateThreshold;
    this.flowRateThreshold = flowRateThreshold;
    // PropertyChangeSupport sends no event when the old and new values are equal and non-null, so
    // writing the same text again is silent.
    support.firePropertyChange("flowRateThreshold", oldValue, flowRateThreshold);
  }

  boolean isFlowRateThresholdModified() {
    // The comparison is textual, so a value that reads as the same number but is spelled
    // differently from the model's toString still counts as modified.
    return !flowRateThreshold.equals(subbasin.getFlowRateThreshold().toString());
  }

  String getWatershedRelief() {
    return watershedRelief;
  }

  void setWatershedRelief(String watershedRelief) {
    String oldValue = this.watershedRelief;
    this.watershedRelief = watershedRelief;
    support.firePropertyChange("watershedRelief", oldValue, watershedRelief);
  }

  boolean isWatershedReliefModified() {
    return !watershedRelief.equals(subbasin.getWatershedRelief().toString());
  }

  String getTotalBurnArea() {
    return totalBurnArea;
  }

  void setTotalBurnArea(String totalBurnArea) {
    String oldValue = this.totalBurnArea;
    this.totalBurnArea = totalBurnArea;
    // Events for this field carry the property name "TotalBurnArea", so a listener that filters by
    // name must use that spelling.
    support.firePropertyChange("TotalBurnArea", oldValue, totalBurnArea);
  }

  boolean isTotalBurnAreaModified() {
    return !totalBurnArea.equals(subbasin.getTotalBurnArea().toString());
  }

  String getBurnDate() {
    return DateTimes.formatLocalDate(burnDate);
  }

  void setBurnDate(String value) {
    // An empty string leaves the stored date unchanged and fires nothing.
    if (value.isEmpty()) {
      return;
    }
    String oldValue = DateTimes.formatLocalDate(burnDate);
    LocalDate date = DateTimes.parseDate(value);
    // Assigns and fires when either date is null or the two days differ; input that parses to the
    // stored day changes nothing. If parsing yields null, the stored date becomes null. The
    // event's new value is the raw input text, not a reformatted date.
    if (burnDate == null || date == null || !burnDate.isEqual(date)) {
      burnDate = date;
      support.firePropertyChange("burnDate", oldValue, value);
    }
  }

  public boolean isBurnDateModified() {
    // Objects.equals treats two nulls as equal, so a row and model that both lack a burn date
    // count as unmodified.
    return !Objects.equals(burnDate, subbasin.getBurnDate());
  }

  String getConcentrationExponent() {
    return concentrationExponent;
  }

  void setConcentrationExponent(String concentrationExponent) {
    String oldValue = this.concentrationExponent;
    this.concentrationExponent = concentrationExponent;
    support.firePropertyChange("concentrationExponent", oldValue, concentrationExponent);
  }

  boolean isConcentrationExponentModified() {
    return !concentrationExponent.equals(subbasin.getConcentrationExponent().toString());
  }

  String getGradationCurveName() {
    return gradationCurveName;
  }

  void setGradationCurveName(String gradationCurveName) {
    String oldValue = this.gradationCurveName;
    this.gradationCurveName = gradationCurveName;
    support.firePropertyChange("gradationCurveName", oldValue, gradationCurveName);
  }

  boolean isGradationCurveNameModified() {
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
    if (subbasin.setBurnDate(DateTimes.formatLocalDate(burnDate)) != 0) {
      setBurnDate("");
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
    if (parameter.equals(LongTermDebrisFlowParameter.RELIEF.toString())) {
      setWatershedRelief(value);
    } else if (parameter.equals(LongTermDebrisFlowParameter.TOTAL_BURN_AREA.toString())) {
      setTotalBurnArea(value);
    } else {
      throw new IllegalArgumentException("Invalid parameter = " + parameter);
    }
  }
}
