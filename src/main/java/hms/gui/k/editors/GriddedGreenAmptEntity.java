package hms.gui.k.editors;

import app.model.basin.loss.GreenAmptParameter;
import app.model.basin.loss.InitialMethod;
import hms.network.channel.Channel;
import hms.gui.element.ElementView;
import hms.model.basin.SourceType;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.Identifier;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.sample.Sample;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * The row of one grid cell of a subbasin in the table of gridded Green and Ampt losses: the
 * values the cell's sample holds for each parameter, as text, until the table is applied, when
 * the row hands its sample with the new values to the loss.
 */
public class GriddedGreenAmptEntity implements ElementView {

  private static final MathContext DIGITS = new MathContext(10);

  private final GriddedGreenAmptLoss loss;
  private final Sample sample;
  private final Map<GreenAmptParameter, String> values = new EnumMap<>(GreenAmptParameter.class);
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  /**
   * @param loss the gridded loss of the subbasin
   * @param grid the grid of the subbasin's cells, of which the sample names one
   * @param sample the values stored for the cell
   */
  public GriddedGreenAmptEntity(GriddedGreenAmptLoss loss, Channel grid, Sample sample) {
    this.loss = loss;
    this.sample = sample;
    for (GreenAmptParameter parameter : GreenAmptParameter.values()) {
      values.put(parameter, textOf(stored(parameter)));
    }
  }

  private double stored(GreenAmptParameter parameter) {
    return sample == null ? Double.NaN : sample.getValue(parameter);
  }

  private static String textOf(double value) {
    return Double.isNaN(value) ? "" : new BigDecimal(value, DIGITS).stripTrailingZeros().toPlainString();
  }

  private String get(GreenAmptParameter parameter) {
    return values.get(parameter);
  }

  private void set(GreenAmptParameter parameter, String text) {
    String old = values.put(parameter, text == null ? "" : text.trim());
    changeSupport.firePropertyChange(parameter.name(), old, values.get(parameter));
  }

  private boolean changed(GreenAmptParameter parameter) {
    return !Objects.equals(get(parameter), textOf(stored(parameter)));
  }

  /**
   * @return the name of the subbasin, which names the row's element
   */
  @Override
  public String getName() {
    return loss.getParent().getName();
  }

  /**
   * @return the key of the cell
   */
  @Override
  public ElementIdentifier getModel() {
    return sample != null ? sample.getBasin() : ElementView.super.getModel();
  }

  /**
   * @return the name of the subbasin
   */
  String getSubbasinName() {
    return getName();
  }

  /**
   * @return the first index of the cell, as text
   */
  String getIndexI() {
    return getModel() instanceof Identifier id ? String.valueOf(id.getFirstIndex()) : "";
  }

  /**
   * @return the second index of the cell, as text
   */
  String getIndexJ() {
    return getModel() instanceof Identifier id ? String.valueOf(id.getSecondIndex()) : "";
  }

  /**
   * @return how the loss sets its initial state: from a content or from a deficit
   */
  InitialMethod getInitialMethod() {
    return InitialMethod.fromDisplayString(loss.getInitialMethodName());
  }

  /**
   * @param parameter a parameter of the loss
   * @return whether the cell's value is entered, rather than read from a grid
   */
  boolean isParameterEditable(GreenAmptParameter parameter) {
    return loss.getSourceType(parameter) == SourceType.SPECIFIED_VALUES;
  }

  String getInitialContent() {
    return get(GreenAmptParameter.INITIAL_CONTENT);
  }

  void setInitialContent(String text) {
    set(GreenAmptParameter.INITIAL_CONTENT, text);
  }

  boolean hasInitialContent() {
    return changed(GreenAmptParameter.INITIAL_CONTENT);
  }

  String getSaturatedContent() {
    return get(GreenAmptParameter.SATURATED_CONTENT);
  }

  void setSaturatedContent(String text) {
    set(GreenAmptParameter.SATURATED_CONTENT, text);
  }

  boolean hasSaturatedContent() {
    return changed(GreenAmptParameter.SATURATED_CONTENT);
  }

  String getInitialDeficit() {
    return get(GreenAmptParameter.MOISTURE_DEFICIT);
  }

  void setInitialDeficit(String text) {
    set(GreenAmptParameter.MOISTURE_DEFICIT, text);
  }

  boolean hasInitialDeficit() {
    return changed(GreenAmptParameter.MOISTURE_DEFICIT);
  }

  String getSuction() {
    return get(GreenAmptParameter.WETTING_FRONT_SUCTION);
  }

  void setSuction(String text) {
    set(GreenAmptParameter.WETTING_FRONT_SUCTION, text);
  }

  boolean hasSuction() {
    return changed(GreenAmptParameter.WETTING_FRONT_SUCTION);
  }

  String getConductivity() {
    return get(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY);
  }

  void setConductivity(String text) {
    set(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, text);
  }

  boolean hasConductivity() {
    return changed(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY);
  }

  String getPercentImpervious() {
    return get(GreenAmptParameter.PERCENT_IMPERVIOUS);
  }

  void setPercentImpervious(String text) {
    set(GreenAmptParameter.PERCENT_IMPERVIOUS, text);
  }

  boolean hasPercentImpervious() {
    return changed(GreenAmptParameter.PERCENT_IMPERVIOUS);
  }

  /**
   * The cell's sample with the row's values: a value that is not a number is left missing.
   *
   * @return a new sample of the cell
   */
  @Override
  public Sample getState() {
    Sample state = Sample.create(getModel());
    for (Map.Entry<GreenAmptParameter, String> entry : values.entrySet()) {
      double value;
      try {
        value = entry.getValue().isEmpty() ? Double.NaN : Double.parseDouble(entry.getValue());
      } catch (NumberFormatException e) {
        value = Double.NaN;
      }
      // A value the cell never had stays out, so an unchanged cell equals its stored sample.
      if (!Double.isNaN(value) || !Double.isNaN(stored(entry.getKey()))) {
        state.setValue(entry.getKey(), value);
      }
    }
    return state;
  }

  @Override
  public void addPropertyListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }
}
