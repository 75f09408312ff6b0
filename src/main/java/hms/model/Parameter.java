package hms.model;

import hec.heclib.util.HecDouble;
import hms.ParameterValue;

import java.util.Collection;
import java.util.List;

/**
 * A parameter of a computation method: the model option that names it, the instance it applies
 * to (a layer, band or other repeated part, 0 when the method has one), and its value, whose type
 * the subclass chooses.
 *
 * <p>Callers reach the option, the value and the text setter under several names; each names the
 * same thing as the canonical getOption, getValue and setFromString. A subclass supplies one of
 * setFromString and setValue(String), and one of getSamplerNames and getAllowedValues; the other
 * of each pair answers through it.
 *
 * @param <T> the type of the value
 */
public abstract class Parameter<T> {

    protected final ModelOption option;
    private int precision;
    private int instance;

    /**
     * @param option the option that names the parameter
     */
    protected Parameter(ModelOption option) {
        this(option, 0);
    }

    /**
     * @param option the option that names the parameter
     * @param precision the number of decimals the value shows
     */
    protected Parameter(ModelOption option, int precision) {
        this.option = option;
        this.precision = precision;
    }

    /**
     * Copies the option, precision and instance of another parameter.
     *
     * @param other the parameter to copy
     */
    protected Parameter(Parameter<T> other) {
        this.option = other.option;
        this.precision = other.precision;
        this.instance = other.instance;
    }

    // ------------------------------------------------------------------------
    // The value, which the subclass holds
    // ------------------------------------------------------------------------

    /**
     * @return the value of the parameter
     */
    public abstract T getValue();

    /**
     * @return a copy of the parameter
     */
    public abstract Parameter<T> copy();

    /**
     * Sets the value from text.
     *
     * @param text the value as text
     * @return true when the value changed
     */
    public boolean setFromString(String text) {
        return setValue(text);
    }

    /**
     * @param text the value as text; see setFromString
     * @return true when the value changed
     */
    public boolean setValue(String text) {
        return setFromString(text);
    }

    /**
     * @param value the number to set, as text
     * @return the precision the value shows
     */
    public int setHecDouble(HecDouble value) {
        setFromString(String.valueOf(value));
        return precision;
    }

    /**
     * @return the value formatted for display
     */
    public String getFormattedValue() {
        return String.valueOf(getValue());
    }

    /**
     * @return the value formatted for display, as the table rows that keep a value as text read it
     */
    @Override
    public String toString() {
        return getFormattedValue();
    }

    /**
     * @return the units of the value; none here
     */
    public String getUnits() {
        return "";
    }

    /**
     * @return the description of the value; none here
     */
    public String getDescription() {
        return "";
    }

    /**
     * @return true when the value is shown with all its digits
     */
    public boolean isFullPrecision() {
        return false;
    }

    /**
     * @return the number of values the parameter holds
     */
    public int getSize() {
        return 1;
    }

    /**
     * @return the least value the parameter may take; undefined here
     */
    public HecDouble getMinimum() {
        return new HecDouble();
    }

    /**
     * @return the greatest value the parameter may take; undefined here
     */
    public HecDouble getMaximum() {
        return new HecDouble();
    }

    /**
     * @return the names of the samplers the parameter offers
     */
    public Collection<String> getSamplerNames() {
        return getAllowedValues();
    }

    /**
     * @return the names of the samplers the parameter offers; see getSamplerNames
     */
    public Collection<String> getAllowedValues() {
        return getSamplerNames();
    }

    /**
     * @return the unit system of the value: 1 US customary, 2 SI, 0 when the value has none
     */
    public int getUnitSystem() {
        return 0;
    }

    /**
     * Converts the value to a unit system; a value without units is left as it is.
     *
     * @param system 1 US customary, 2 SI
     */
    public void setUnitSystem(int system) {
    }

    /**
     * @return the value as a number, NaN when the value is not a number
     */
    public double getDoubleValue() {
        return Double.NaN;
    }

    /**
     * @return true when the value takes whole numbers only
     */
    public boolean isInteger() {
        return false;
    }

    /**
     * @return the names of the patterns or series the value is linked to; none here
     */
    public Collection<String> getLinkedNames() {
        return List.of();
    }

    /**
     * @return the object that holds the value
     */
    public Object getParameter() {
        return getValue();
    }

    /**
     * @return the value; see getValue
     */
    public Object getValueObject() {
        return getValue();
    }

    /**
     * @return the value; see getValue
     */
    public T get() {
        return getValue();
    }

    /**
     * @return the value; see getValue
     */
    public T getContent() {
        return getValue();
    }

    /**
     * @return the value; see getValue
     */
    public T getCurrentValue() {
        return getValue();
    }

    /**
     * @return the value; see getValue
     */
    public T getData() {
        return getValue();
    }

    /**
     * @return the value; see getValue
     */
    public T getParameterValue() {
        return getValue();
    }

    /**
     * @param text the value as text; see setFromString
     * @return true when the value changed
     */
    public boolean parseValue(String text) {
        return setFromString(text);
    }

    /**
     * @param text the value as text; see setFromString
     * @return true when the value changed
     */
    public boolean setString(String text) {
        return setFromString(text);
    }

    /**
     * @param text the value as text; see setFromString
     * @return true when the value changed
     */
    public boolean setText(String text) {
        return setFromString(text);
    }

    /**
     * @param text the value as text; see setFromString
     * @return true when the value changed
     */
    public boolean setValueFromString(String text) {
        return setFromString(text);
    }

    /**
     * @return the least value the parameter may take; see getMinimum
     */
    public HecDouble getMinimumValue() {
        return getMinimum();
    }

    /**
     * @return the greatest value the parameter may take; see getMaximum
     */
    public HecDouble getMaximumValue() {
        return getMaximum();
    }

    // ------------------------------------------------------------------------
    // The option
    // ------------------------------------------------------------------------

    /**
     * @return the option that names the parameter
     */
    public ModelOption getOption() {
        return option;
    }

    /**
     * @return the option that names the parameter; see getOption
     */
    public ModelOption getType() {
        return option;
    }

    /**
     * @return the option that names the parameter; see getOption
     */
    public ModelOption getParameterType() {
        return option;
    }

    /**
     * @return the option that names the parameter; see getOption
     */
    public ModelOption getId() {
        return option;
    }

    /**
     * @return the option that names the parameter; see getOption
     */
    public ModelOption getKind() {
        return option;
    }

    /**
     * @return the option that names the parameter; see getOption
     */
    public ModelOption getComponent() {
        return option;
    }

    /**
     * @return the computation method the parameter belongs to
     */
    public CategoryType getCategory() {
        return option.getCategory();
    }

    /**
     * @return the computation method the parameter belongs to; see getCategory
     */
    public CategoryType getMethodType() {
        return getCategory();
    }

    /**
     * @return the computation method the parameter belongs to; see getCategory
     */
    public CategoryType getMethod() {
        return getCategory();
    }

    /**
     * @return the option that names the parameter; see getOption
     */
    public ModelOption getIdentifier() {
        return option;
    }

    /**
     * @return the data type of the option's values
     */
    public hms.model.data.grid.DataType getDataSet() {
        return option.getDataSet();
    }

    /**
     * @return the internal name of the option, as files store it
     */
    public String getName() {
        return option.getInternalName();
    }

    /**
     * @return the internal name of the option; see getName
     */
    public String getParameterName() {
        return getName();
    }

    /**
     * @return the internal name of the option; see getName
     */
    public String getKey() {
        return getName();
    }

    /**
     * @param expanded true for the long form of the name
     * @return the name shown for the parameter
     */
    public String getDisplayName(boolean expanded) {
        return option.getDisplayName(expanded);
    }

    /**
     * @param expanded true for the long form of the name
     * @return the name shown for the parameter; see getDisplayName
     */
    public String getName(boolean expanded) {
        return getDisplayName(expanded);
    }

    /**
     * @param expanded true for the long form of the name
     * @return the name shown for the parameter; see getDisplayName
     */
    public String getDisplayString(boolean expanded) {
        return getDisplayName(expanded);
    }

    /**
     * @param expanded true for the long form of the name
     * @return the name shown for the parameter; see getDisplayName
     */
    public String getLabel(boolean expanded) {
        return getDisplayName(expanded);
    }

    // ------------------------------------------------------------------------
    // Instance and precision
    // ------------------------------------------------------------------------

    /**
     * @return the instance the parameter applies to, 0 when the method has one
     */
    public int getInstance() {
        return instance;
    }

    /**
     * @param instance the instance the parameter applies to
     */
    public void setInstance(int instance) {
        this.instance = instance;
    }

    /**
     * Gives the value one entry per sample of an uncertainty analysis, when the value is a number.
     *
     * @param count the number of samples
     */
    public void setCount(int count) {
        if (getValue() instanceof ParameterValue value) {
            value.setCount(count);
        }
    }

    /**
     * @return the instance; see getInstance
     */
    public int getInstanceNumber() {
        return instance;
    }

    /**
     * @param instance the instance; see setInstance
     */
    public void setInstanceNumber(int instance) {
        setInstance(instance);
    }

    /**
     * @param instance the instance; see setInstance
     */
    public void setLayerIndex(int instance) {
        setInstance(instance);
    }

    /**
     * @param instance the instance; see setInstance
     */
    public void setSampleIndex(int instance) {
        setInstance(instance);
    }

    /**
     * @return the instance; see getInstance
     */
    public int getBand() {
        return instance;
    }

    /**
     * @return the instance; see getInstance
     */
    public int getLayerIndex() {
        return instance;
    }

    /**
     * @return the instance; see getInstance
     */
    public int getOrdinal() {
        return instance;
    }

    /**
     * @return the number of decimals the value shows
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * @return the number the parameter was built with, its precision; see getPrecision
     */
    public int getIndex() {
        return precision;
    }

    /**
     * @param precision the number of decimals the value shows
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * @param precision the number of decimals the value shows; see setPrecision
     */
    public void setTimeSubdivision(int precision) {
        setPrecision(precision);
    }
}
