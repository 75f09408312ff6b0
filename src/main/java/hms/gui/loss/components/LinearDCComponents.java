/*
 * Builds an editor form for a LinearDeficitConstant loss rate and keeps it in step with the model.
 * The form has five rows, each a label, a numeric field and a filler. refresh and its per-row
 * helpers copy the model's parameters into the rows, and commit copies each field's raw text back
 * through the matching setter. A LinearDCListener created in the constructor calls the per-row
 * refresh methods on each model change until dispose detaches it. Unlike the Green-Ampt editor it
 * has no gage row, so its set of rows is fixed and it never fires a refresh event.
 */
package hms.gui.loss.components;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import app.model.basin.loss.LinearDeficitConstant;
import app.model.basin.loss.LossParameterListener;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class LinearDCComponents extends LossRateComponents {

    private final LinearDeficitConstant lossRate;
    /**
     * Held only so dispose can detach it.
     */
    private final LossParameterListener listener;

    private FormLabel initLabel;
    private ValueField initField;

    private FormLabel maxLabel;
    private ValueField maxField;

    private FormLabel constLabel;
    private ValueField constField;

    private FormLabel decayLabel;
    private ValueField decayField;

    private FormLabel impervLabel;
    private ValueField impervField;

    /**
     * As with the Green-Ampt editor, the listener exists before the rows, so initComponents must
     * complete before any model change arrives.
     */
    public LinearDCComponents(LinearDeficitConstant element) {
        lossRate = element;
        listener = createListener();
        initComponents();
    }

    private LossParameterListener createListener() {
        return new LinearDCListener(this, lossRate);
    }

    @Override
    public void dispose() {
        if (listener != null) {
            listener.detach();
        }
    }

    private void initComponents() {
        initInitRow();
        initMaxRow();
        initConstRow();
        initDecayRow();
        initImpervRow();
    }

    /**
     * Each row is filled from the model as it is built, so the form is populated before it is
     * first displayed.
     */
    private void initInitRow() {
        initLabel = new FormLabel(Messages.getString("LLinearDC_Init_L"), true);
        initLabel.setToolTipText(Messages.getString("LLinearDC_Init_TT"));

        initField = new ValueField(TextSize.DEFAULT.getFormat());
        refreshInit();
    }

    private void initMaxRow() {
        maxLabel = new FormLabel(Messages.getString("LLinearDC_Max_L"), true);
        maxLabel.setToolTipText(Messages.getString("LLinearDC_Max_TT"));

        maxField = new ValueField(TextSize.DEFAULT.getFormat());
        refreshMax();
    }

    private void initConstRow() {
        constLabel = new FormLabel(Messages.getString("LLinearDC_Const_L"), true);
        constLabel.setToolTipText(Messages.getString("LLinearDC_Const_TT"));

        constField = new ValueField(TextSize.DEFAULT.getFormat());
        refreshConst();
    }

    private void initDecayRow() {
        decayLabel = new FormLabel(Messages.getString("LLinearDC_Decay_L"), true);
        decayLabel.setToolTipText(Messages.getString("LLinearDC_Decay_TT"));

        decayField = new ValueField(TextSize.DEFAULT.getFormat());
        refreshDecay();
    }

    private void initImpervRow() {
        impervLabel = new FormLabel(Messages.getString("LLinearDC_Imperv_L"), true);
        impervLabel.setToolTipText(Messages.getString("LLinearDC_Imperv_TT"));

        impervField = new ValueField(TextSize.DEFAULT.getFormat());
        refreshImperv();
    }

    /**
     * Overwrites unapplied edits with the model's values; the base class's reload depends on this.
     */
    @Override
    public void refresh() {
        refreshInit();
        refreshMax();
        refreshConst();
        refreshDecay();
        refreshImperv();
    }

    /**
     * The initial and maximum deficits are read by calling getValue on what their getters return,
     * while the other three getters yield the ParameterValue directly. A null value clears both
     * title and field to "". The method is package-private and final so that LinearDCListener can
     * call it.
     */
    final void refreshInit() {
        ParameterValue val = lossRate.getInitialDeficit().getValue();
        String title = Optional.ofNullable(val).map(ParameterValue::getTitle).orElse("");
        String value = Optional.ofNullable(val).map(ParameterValue::toString).orElse("");
        initLabel.setTitle(title);
        initField.setValue(value);
    }

    final void refreshMax() {
        ParameterValue val = lossRate.getMaximumDeficit().getValue();
        String title = Optional.ofNullable(val).map(ParameterValue::getTitle).orElse("");
        String value = Optional.ofNullable(val).map(ParameterValue::toString).orElse("");
        maxLabel.setTitle(title);
        maxField.setValue(value);
    }

    final void refreshConst() {
        ParameterValue val = lossRate.getConstantRate();
        String title = Optional.ofNullable(val).map(ParameterValue::getTitle).orElse("");
        String value = Optional.ofNullable(val).map(ParameterValue::toString).orElse("");
        constLabel.setTitle(title);
        constField.setValue(value);
    }

    /**
     * The display reads getDecayFactorRange, while applyDecay writes through setDecayFactorText.
     */
    final void refreshDecay() {
        ParameterValue val = lossRate.getDecayFactorRange();
        String title = Optional.ofNullable(val).map(ParameterValue::getTitle).orElse("");
        String value = Optional.ofNullable(val).map(ParameterValue::toString).orElse("");
        decayLabel.setTitle(title);
        decayField.setValue(value);
    }

    final void refreshImperv() {
        ParameterValue val = lossRate.getPercentImpervious();
        String title = Optional.ofNullable(val).map(ParameterValue::getTitle).orElse("");
        String value = Optional.ofNullable(val).map(ParameterValue::toString).orElse("");
        impervLabel.setTitle(title);
        impervField.setValue(value);
    }

    /**
     * A new list is built on each call; five rows of three give 15 components, always in this
     * order.
     */
    @Override
    public Component[] getComponents() {

        List<Component> list = new ArrayList<Component>();
        list.addAll(List.of(initInitComponents()));
        list.addAll(List.of(initMaxComponents()));
        list.addAll(List.of(initConstComponents()));
        list.addAll(List.of(initDecayComponents()));
        list.addAll(List.of(initImpervComponents()));

        return list.toArray(Component[]::new);
    }

    /**
     * The filler pads the row to the three components every row here uses.
     */
    private Component[] initInitComponents() {
        return new Component[]{
                initLabel,
                initField,
                FormGridLayout.createFiller()
        };
    }

    private Component[] initMaxComponents() {
        return new Component[]{
                maxLabel,
                maxField,
                FormGridLayout.createFiller()
        };
    }

    private Component[] initConstComponents() {
        return new Component[]{
                constLabel,
                constField,
                FormGridLayout.createFiller()
        };
    }

    private Component[] initDecayComponents() {
        return new Component[]{
                decayLabel,
                decayField,
                FormGridLayout.createFiller()
        };
    }

    private Component[] initImpervComponents() {
        return new Component[]{
                impervLabel,
                impervField,
                FormGridLayout.createFiller()
        };
    }

    /**
     * Raw field text is passed to each setter unparsed, in row order.
     */
    @Override
    public void commit() {
        applyInit();
        applyMax();
        applyConst();
        applyDecay();
        applyImperv();
    }

    private void applyInit() {
        String text = initField.getText();
        lossRate.setInitialDeficit(text);
    }

    private void applyMax() {
        String text = maxField.getText();
        lossRate.setMaximumDeficit(text);
    }

    private void applyConst() {
        String text = constField.getText();
        lossRate.setConstantRate(text);
    }

    private void applyDecay() {
        String text = decayField.getText();
        lossRate.setDecayFactorText(text);
    }

    private void applyImperv() {
        String text = impervField.getText();
        lossRate.setPercentImpervious(text);
    }

}
