/*
 * Holds one forecast adjustment of a basin parameter: the parameter, its mode (VALUE, INCREMENT or
 * FACTOR), the amount, and whether it follows the zone or is overridden for one element. Changing
 * the parameter or the mode re-initializes the amount. Each change of the amount notifies the
 * alternative, fires the base change event and then calls every registered AdjustmentListener.
 * readProperties parses saved key lines in order, and writeProperties writes the matching
 * properties.
 */
package hms.model.forecast;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.model.CategoryType;
import hms.model.Choice;
import hms.model.ComponentFactory;
import hms.model.ElementType;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ParameterAdjustment extends Adjustment {
    private String label;
    /**
     * True means the base value comes from the zone; false means it comes from the labelled
     * element, which is what isOverridden reports.
     */
    private boolean automatic;
    private UncertaintyParameter parameter;
    private AdjustmentMode adjustmentType;
    private ParameterValue value;
    /**
     * Guarded by synchronizing on the list itself; notifications iterate a copy, so a listener may
     * detach during its own callback.
     */
    private List<AdjustmentListener> listeners;

    /**
     * Starts automatic, in VALUE mode, with an undefined parameter and no listeners.
     */
    public ParameterAdjustment(ForecastAlternative setting) {
        super(setting);
        label = "";
        automatic = true;
        parameter = new UncertaintyParameter(Choice.UNDEFINED, new ParameterValue());
        adjustmentType = AdjustmentMode.VALUE;
        value = new ParameterValue();
        listeners = new ArrayList<>();
    }

    /**
     * Copies the parameter, mode, value and flags from the other adjustment, but starts with no
     * listeners.
     */
    public ParameterAdjustment(ParameterAdjustment other, ForecastAlternative setting) {
        super(other, setting);
        label = other.getLabel();
        automatic = other.isAutomatic();
        parameter = new UncertaintyParameter(other.getParameter());
        adjustmentType = other.getAdjustmentType();
        value = new ParameterValue(other.getValue());
        listeners = new ArrayList<>();
    }

    public void addListener(AdjustmentListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public void removeListener(AdjustmentListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public boolean isReadOnly() {
        return false;
    }

    /**
     * The alternative's basin index, used by readProperties as the precision when creating the
     * parameter.
     */
    private int getPrecision() {
        return getAlternative().getBasinIndex();
    }

    public void setInstanceNumber(int value) {
        getParameter().setPrecision(value);
        getValue().setPrecision(value);
    }

    public String getParameterName() {
        return getParameter().getName();
    }

    public AdjustmentMode getAdjustmentType() {
        return adjustmentType;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public boolean isOverridden() {
        return !isAutomatic();
    }

    /**
     * The same flag as setAutomatic, inverted; neither setter notifies anyone.
     */
    public void setOverridden(boolean f) {
        automatic = !f;
    }

    public boolean isAutomatic() {
        return automatic;
    }

    public void setAutomatic(boolean f) {
        automatic = f;
    }

    public ParameterValue getValue() {
        return value;
    }

    public UncertaintyParameter getParameter() {
        return parameter;
    }

    @Override
    public void writeProperties(PrintWriter out) {
        out.println("     Override Zone Adjustment: " + (isOverridden() ? "Yes" : "No"));
        super.writeProperties(out);
        out.println("     Method Category: " + getParameter().getMethod().getCategory());
        out.println("     Method: " + getParameter().getMethod());
        out.println("     Parameter Name: " + getParameter().getName());
        out.println("     Instance Number: " + getParameter().getInstanceNumber());
        out.println("     Adjustment Type: " + getAdjustmentType());
        out.println("     Value: " + getValue().format(2));
    }

    @Override
    public void readProperties(List<ParameterLine> contents) {
        super.readProperties(contents);
        setEventsEnabled(false);
        int precision = getPrecision();
        ElementType category = ElementType.UNDEFINED;
        CategoryType method = null;
        ParameterValue val = new ParameterValue();

        for (ParameterLine g : contents) {
            if (!g.done) {
                if (g.key.equalsIgnoreCase("OverrideZoneAdjustment")) {
                    setOverridden(g.value.equalsIgnoreCase("Yes"));
                    g.done = true;
                } else if (g.key.equalsIgnoreCase("MethodCategory")) {
                    category = ElementType.fromName(g.value);
                    g.done = true;
                    // An unknown category name stops the read with IllegalArgumentException.
                    if (category.equals(ElementType.UNDEFINED)) {
                        throw new IllegalArgumentException("computation method category is undefined");
                    }
                } else if (g.key.equalsIgnoreCase("Method")) {
                    method = ComponentFactory.createMethod(category, g.value);
                    g.done = true;
                } else if (g.key.equalsIgnoreCase("ParameterName")) {
                    // A created parameter that is not an UncertaintyParameter leaves the current
                    // one in place.
                    if (ComponentFactory.createParameter(method, g.value, precision) instanceof UncertaintyParameter par) {
                        setParameter(par);
                    }

                    g.done = true;
                } else if (g.key.equalsIgnoreCase("InstanceNumber")) {
                    // InstanceNumber and Value are parsed into the same scratch value.
                    val.parse(g.value, 2);
                    int instance = val.getIntValue();
                    getParameter().setInstanceNumber(instance);
                    g.done = true;
                } else if (g.key.equalsIgnoreCase("AdjustmentType")) {
                    setAdjustmentType(AdjustmentMode.fromName(g.value));
                    g.done = true;
                } else if (g.key.equalsIgnoreCase("Value")) {
                    val.parse(g.value, 2);
                    updateValue(val.getHecDouble());
                    g.done = true;
                }
            }
        }

        setEventsEnabled(true);
    }

    public void setParameter(UncertaintyParameter p) {
        // The value takes the new parameter's precision and is re-initialized for the current
        // type, which notifies listeners. Parameters equal by value alone, as the empty copies a
        // zone is adjusted through, still differ by the option they name.
        if (!parameter.equals(p) || parameter.getType() != p.getType()) {
            parameter = new UncertaintyParameter(p);
            value.setPrecision(p.getValue().getPrecision());
            initializeValue(getAdjustmentType());
        }
    }

    /**
     * Nothing happens when the mode is unchanged; otherwise value listeners are called before type
     * listeners.
     */
    public void setAdjustmentType(AdjustmentMode tp) {
        if (!adjustmentType.equals(tp)) {
            adjustmentType = tp;
            initializeValue(adjustmentType);
            notifyTypeChanged(adjustmentType);
        }
    }

    /**
     * The label changes without any notification.
     */
    public void setLabel(String lbl) {
        if (!label.equals(lbl)) {
            label = lbl;
        }
    }

    /**
     * VALUE starts from the base value, INCREMENT from zero in the parameter's value form, and
     * FACTOR from 1.0 in a non-dimensional value. Any other mode throws IllegalArgumentException.
     */
    protected void initializeValue(AdjustmentMode op) {

        switch (op) {
            case VALUE -> {
                ParameterValue value = new ParameterValue(this.getParameter().getValue());
                value.copyFrom(computeBaseValue());
                assignValue(value);
            }
            case INCREMENT -> {
                ParameterValue value = new ParameterValue(this.getParameter().getValue());
                value.setValue(new HecDouble(0.0D, 2));
                assignValue(value);
            }
            case FACTOR -> {
                ParameterValue f = new ParameterValue(1.0E-4D, 5.0D, 4, UnitDimension.NON_DIMENSIONAL, "", "");
                f.setValue(new HecDouble(1.0, 2));
                assignValue(f);
            }
            default -> throw new IllegalArgumentException(" adjustment type = " + op);
        }

    }

    // Zone-driven adjustments take the zone's value; overridden ones read the element's own parameter.
    protected ParameterValue computeBaseValue() {
        ParameterValue baseValue = null;
        if (isAutomatic()) {
            baseValue = getAlternative().getZoneValue(getLabel(), getParameter());
        } else {
            baseValue = getAlternative().findElement(getLabel()).getParameterValue((Parameter) getParameter());
        }

        return baseValue;
    }

    /**
     * Values with the same string form count as unchanged and return 0 with no notification;
     * otherwise the status from setValue is returned and listeners are notified whatever that
     * status is.
     */
    public synchronized int updateValue(HecDouble data) {
        HecDouble oldValue = value.getHecDouble();
        if (oldValue.toString().equals(data.toString())) {
            return 0;
        } else {
            int status = 0;
            status = value.setValue(data);
            notifyValueChanged(value);
            return status;
        }
    }

    /**
     * Copies into the held value object rather than replacing it, so a value obtained from
     * getValue keeps showing the current amount.
     */
    protected synchronized void assignValue(ParameterValue v) {
        if (!value.equals(v)) {
            value.copyFrom(v);
            notifyValueChanged(value);
        }
    }

    protected List<AdjustmentListener> getListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * An overridden adjustment reports its result as removed and an automatic one as changed,
     * before the change event fires. Every listener receives the same ParameterValue, built from
     * the current value.
     */
    private void notifyValueChanged(ParameterValue value) {
        if (isOverridden()) {
            getAlternative().notifyResultRemoved(this);
        } else {
            getAlternative().notifyResultChanged(this);
        }
        fireChanged();
        List<AdjustmentListener> copy = getListeners();
        ParameterValue payload = new ParameterValue(value);
        for (AdjustmentListener l : copy) {
            l.onValueChanged(payload);
        }
    }

    /**
     * Marks the alternative modified, unlike a value change, which goes through the result
     * notifications.
     */
    private void notifyTypeChanged(AdjustmentMode payload) {
        getAlternative().setLastModifiedNow();
        fireChanged();
        List<AdjustmentListener> copy = getListeners();
        for (AdjustmentListener l : copy) {
            l.onTypeChanged(payload);
        }
    }

    /**
     * @return how the adjustment changes the parameter; see getAdjustmentType
     */
    public AdjustmentMode getMode() {
        return getAdjustmentType();
    }

    /**
     * @return the adjustment's value, factor or increment; see getValue
     */
    public ParameterValue getAmount() {
        return getValue();
    }
}
