/*
 * Holds one exponential loss model as five editable strings for a table row. The constructor
 * copies the initial loss, start coefficient, coefficient ratio, precipitation exponent and
 * percent impervious into fields through the setters. It then creates a LossMethodListener that
 * feeds later model changes into the same setters. Table edits and reset calls through
 * setParameter change only the strings and fire property changes. commit writes all five values
 * back to the model and clears any value the model refuses, and the is...Modified methods compare
 * each string with the model's current value.
 */
package hms.gui.k.editors;

import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;
import app.model.basin.loss.ExponentialLoss;
import app.model.basin.loss.ExponentialLossListener;
import app.model.basin.loss.ExponentialLossParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class LossMethodEntry implements Disposable, ElementView, ParameterSettable {
    private final ExponentialLoss model;
    /**
     * Captured once from the model's element, so a later rename of that element does not change
     * getName or getBasin.
     */
    private final String name;
    private final PropertyChangeSupport changeSupport;
    private final ExponentialLossListener listener;
    private String initialLoss;
    private String startLossCoeff;
    private String lossCoeffRatio;
    private String precipExponent;
    private String percentImpervious;

    public LossMethodEntry(final ExponentialLoss model) {
        this.model = model;
        this.name = model.getElement().getName();
        this.changeSupport = new PropertyChangeSupport(this);

        // The change support is new and no listener can have been added yet, so these first
        // events, each with an old value of null, reach no row listener.
        setInitialLoss(model.copyInitialLoss().toString());
        setStartLossCoefficient(model.getStartLossCoefficient().toString());
        setLossCoefficientRatio(model.getLossCoefficientRatio().toString());
        setPrecipExponent(model.copyPrecipExponent().toString());
        setPercentImpervious(model.getPercentImpervious().toString());
        // Created last, after all five fields already hold the model's values.
        this.listener = new LossMethodListener(this, model);
    }

    @Override
    public void refresh() {
        this.listener.refresh();
    }

    @Override
    public void setParameter(final String parameter, final String value) {
        // Keys are matched in their getKey(false) form, the form listed by
        // ExponentialLossTableModel.getResetParameters; the order of the checks does not follow
        // the column order and does not need to.
        if (parameter.equals(ExponentialLossParameter.INITIAL_LOSS.getKey(false))) {
            setInitialLoss(value);
        } else if (parameter.equals(ExponentialLossParameter.LOSS_COEFF_RATIO.getKey(false))) {
            setLossCoefficientRatio(value);
        } else if (parameter.equals(ExponentialLossParameter.START_LOSS_COEFF.getKey(false))) {
            setStartLossCoefficient(value);
        } else if (parameter.equals(ExponentialLossParameter.PERCENT_IMPERVIOUS.getKey(false))) {
            setPercentImpervious(value);
        } else if (parameter.equals(ExponentialLossParameter.PRECIP_EXPONENT.getKey(false))) {
            setPrecipExponent(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + parameter);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ElementIdentifier getBasin() {
        // Keyed by the name captured at construction, whereas FallVelocityEntry reads the reach's
        // current name each time.
        return ReachKeys.forName(name);
    }

    @Override
    public void removePropertyListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void commit() {
        // Each value is checked on its own. A nonzero result clears only that field to "", and the
        // later parameters are still written; if only the ratio is rejected, the other four are
        // stored and the ratio cell shows empty.
        if (model.setInitialLossByName(initialLoss) != 0) {
            setInitialLoss("");
        }
        if (model.setStartLossCoefficient(startLossCoeff) != 0) {
            setStartLossCoefficient("");
        }
        if (model.setLossCoefficientRatio(lossCoeffRatio) != 0) {
            setLossCoefficientRatio("");
        }
        if (model.setPrecipExponentByName(precipExponent) != 0) {
            setPrecipExponent("");
        }
        if (model.setPercentImpervious(percentImpervious) != 0) {
            setPercentImpervious("");
        }
    }

    String getInitialLoss() {
        return initialLoss;
    }

    void setInitialLoss(final String initialLoss) {
        final String oldInitialLoss = this.initialLoss;
        this.initialLoss = initialLoss;
        changeSupport.firePropertyChange("initialLoss", oldInitialLoss, initialLoss);
    }

    boolean isInitialLossModified() {
        // The model's string is the receiver of equals, so a null field compares unequal and
        // yields true rather than throwing.
        return !model.copyInitialLoss().toString().equals(initialLoss);
    }

    String getStartLossCoefficient() {
        return startLossCoeff;
    }

    void setStartLossCoefficient(final String startLossCoeff) {
        final String oldStartLossCoeff = this.startLossCoeff;
        this.startLossCoeff = startLossCoeff;
        changeSupport.firePropertyChange("startLossCoefficient", oldStartLossCoeff, startLossCoeff);
    }

    boolean isStartLossCoeffModified() {
        return !model.getStartLossCoefficient().toString().equals(startLossCoeff);
    }

    String getLossCoefficientRatio() {
        return lossCoeffRatio;
    }

    void setLossCoefficientRatio(final String lossCoeffRatio) {
        final String oldLossCoeffRatio = this.lossCoeffRatio;
        this.lossCoeffRatio = lossCoeffRatio;
        changeSupport.firePropertyChange("lossCoefficientRatio", oldLossCoeffRatio, lossCoeffRatio);
    }

    boolean isLossCoefficientRatioModified() {
        return !model.getLossCoefficientRatio().toString().equals(lossCoeffRatio);
    }

    String getPrecipExponent() {
        return precipExponent;
    }

    void setPrecipExponent(final String precipExponent) {
        final String oldPrecipExponent = this.precipExponent;
        this.precipExponent = precipExponent;
        changeSupport.firePropertyChange("precipExponent", oldPrecipExponent, precipExponent);
    }

    boolean isPrecipExponentModified() {
        return !model.copyPrecipExponent().toString().equals(precipExponent);
    }

    String getPercentImpervious() {
        return percentImpervious;
    }

    void setPercentImpervious(final String percentImpervious) {
        final String oldPercentImpervious = this.percentImpervious;
        this.percentImpervious = percentImpervious;
        // The property name "percentImperviousArea" differs from the getter name, so listeners
        // that filter events by name must use this exact string.
        changeSupport.firePropertyChange("percentImperviousArea", oldPercentImpervious, percentImpervious);
    }

    boolean isPercentImperviousModified() {
        return !model.getPercentImpervious().toString().equals(percentImpervious);
    }
}
