package hms.gui.element.editors;

import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.gui.parameter.editors.EditableElement;
import hms.model.ModelOption;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinElement;
import hms.model.basin.routing.RoutingMethod;
import hms.model.basin.routing.RoutingParameter;
import hms.sample.Sample;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The row of one element in a global parameter table: the values of the parameters of the
 * element's method, as text, in the order the method lists them. Values typed into the table are
 * held here and written to the method only when the row is applied, so the table can show which
 * cells differ from the element.
 */
public abstract class ParameterRow implements ElementView, ParameterSettable, EditableElement {

  /** Status of a value that was written. */
  private static final int OK = 0;

  /** Status of a value that could not be read as a number. */
  private static final int NOT_A_NUMBER = -3;

  /** Names the row: the element the method belongs to. */
  private final Supplier<String> name;

  /** Marks the element changed once a value was written, so the model is saved. */
  private final Runnable changed;

  /** How each parameter is read and written, by name, in column order. */
  private final Map<String, Binding> bindings = new LinkedHashMap<>();

  /** The values of the row, by parameter name, including those not yet applied. */
  private final Map<String, String> values = new LinkedHashMap<>();

  /** Tells the table of changed values. */
  protected final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  /**
   * @param element the element whose method the row shows
   */
  protected ParameterRow(BasinElement element) {
    this(element::getName, element::setModified);
  }

  /**
   * @param name gives the name of the element the row shows
   * @param changed marks the element changed once a value was written
   */
  protected ParameterRow(Supplier<String> name, Runnable changed) {
    this.name = name;
    this.changed = changed;
  }

  /**
   * Reads and writes a parameter through its own getter and setter.
   *
   * @param name the parameter's name
   * @param getter reads the value; its text is shown
   * @param setter writes text and returns 0, or a negative status when the text is refused
   */
  protected final void bind(String name, Supplier<?> getter, Function<String, Integer> setter) {
    bindings.put(name, new Binding(getter, setter));
    values.put(name, textOf(getter.get()));
  }

  /**
   * Shows a parameter that can't be changed here.
   *
   * @param name the parameter's name
   * @param getter reads the value; its text is shown
   */
  protected final void show(String name, Supplier<?> getter) {
    bind(name, getter, null);
  }

  /**
   * Reads and writes the parameters of a method's list by their display names. A value is
   * written as text into the parameter, and the element is marked changed so it is saved.
   *
   * @param parameters the parameters of the method
   */
  protected final void bindAll(List<? extends Parameter<?>> parameters) {
    for (Parameter<?> parameter : parameters) {
      bind(parameter.getDisplayName(false), parameter::getValue, text -> write(parameter, text));
    }
  }

  /**
   * Reads and writes the parameters of a loss method through the method, which tells its
   * listeners; the percent impervious is added where the method does not list it.
   *
   * @param loss the loss method
   */
  protected final void bindLoss(app.model.basin.loss.LossRateMethod loss) {
    List<UncertaintyParameter> parameters = new ArrayList<>(loss.getParameters());
    if (!parameters.contains(loss.getCommonParameter())) {
      parameters.add(loss.getCommonParameter());
    }
    for (UncertaintyParameter parameter : parameters) {
      bind(parameter.getDisplayName(false), parameter::getValue,
          text -> loss.setParameterText(parameter, text));
    }
  }

  /**
   * Reads and writes the parameters of a routing method through the method, which marks the
   * reach changed.
   *
   * @param route the routing method
   */
  protected final void bindRouting(RoutingMethod route) {
    for (Parameter<?> parameter : route.getParameters()) {
      if (parameter.getOption() instanceof RoutingParameter type) {
        bind(type.getDisplayName(false), parameter::getValue, text -> route.setValue(type, text));
      }
    }
  }

  /**
   * Shows the values a grid cell's sample holds for the options of a method. The method keeps no
   * way to store a cell's values from here, so they are only shown.
   *
   * @param parameters the parameters of the method
   * @param sample the values of the cell, or null for none
   */
  protected final void showSample(List<? extends Parameter<?>> parameters, Sample sample) {
    for (Parameter<?> parameter : parameters) {
      ModelOption option = parameter.getOption();
      show(parameter.getDisplayName(false), () -> sample == null || Double.isNaN(sample.getValue(option))
          ? "" : String.valueOf(sample.getValue(option)));
    }
  }

  /**
   * @param parameter a parameter of the method
   * @param text its new value
   * @return 0, or -3 for text that is not a number
   */
  private int write(Parameter<?> parameter, String text) {
    try {
      if (parameter.setFromString(text)) {
        changed.run();
      }
      return OK;
    } catch (NumberFormatException e) {
      return NOT_A_NUMBER;
    }
  }

  /**
   * @param value a value as a method holds it
   * @return its text, empty for none
   */
  private static String textOf(Object value) {
    return value == null ? "" : value.toString();
  }

  @Override
  public String getName() {
    return name.get();
  }

  /**
   * @return the names of the row's parameters, in column order
   */
  public List<String> getParameterNames() {
    return new ArrayList<>(bindings.keySet());
  }

  /**
   * @param name a parameter's name
   * @return its value in the row, or null when the row has no such parameter
   */
  public String getValue(String name) {
    return values.get(name);
  }

  /**
   * Holds a new value of a parameter until the row is applied.
   *
   * @param name a parameter's name
   * @param text the new value
   */
  public void setValue(String name, String text) {
    if (!isEditable(name)) {
      return;
    }
    String old = values.put(name, text);
    changeSupport.firePropertyChange(name, old, text);
  }

  /**
   * @param name a parameter's name
   * @return whether the parameter can be changed in the row
   */
  public boolean isEditable(String name) {
    Binding binding = bindings.get(name);
    return binding != null && binding.setter != null;
  }

  /**
   * @param name a parameter's name
   * @return whether the row's value differs from the method's
   */
  public boolean isModified(String name) {
    Binding binding = bindings.get(name);
    return binding != null && !Objects.equals(values.get(name), textOf(binding.getter.get()));
  }

  @Override
  public void setParameter(String name, String value) {
    if (!isEditable(name)) {
      throw new IllegalArgumentException("Invalid parameter = " + name);
    }
    setValue(name, value);
  }

  @Override
  public void setPrimary(String value) {
    setNth(0, value);
  }

  @Override
  public void setSecondary(String value) {
    setNth(1, value);
  }

  @Override
  public void setTertiary(String value) {
    setNth(2, value);
  }

  /**
   * @param index the place of a parameter in the row
   * @param value its new value; ignored for a row with fewer parameters
   */
  protected final void setNth(int index, String value) {
    List<String> names = getParameterNames();
    if (index < names.size()) {
      setValue(names.get(index), value);
    }
  }

  /**
   * Writes the changed values to the method. A value the method refuses stays in the row as it
   * was typed, marked as changed, while the method keeps its own; the other values are written
   * and shown as the method holds them.
   */
  @Override
  public void compute() {
    for (Map.Entry<String, Binding> entry : bindings.entrySet()) {
      String name = entry.getKey();
      Function<String, Integer> setter = entry.getValue().setter;
      if (setter != null && isModified(name) && setter.apply(values.get(name)) == OK) {
        // The row shows the value as the method took it, so it no longer counts as changed.
        values.put(name, textOf(entry.getValue().getter.get()));
      }
    }
  }

  @Override
  public void addPropertyListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  /**
   * How one parameter is read and written.
   */
  private record Binding(Supplier<?> getter, Function<String, Integer> setter) {
  }
}
