/*
 * Builds an editor form for a SmithParlangeLoss and keeps it in step with the model. The form has
 * nine rows: eight are a label with a numeric text field, and one is a temperature gage selector
 * with a chooser button. Values flow from the loss rate into the rows through refresh and its
 * per-row helpers, and back into the loss rate through commit, which passes each field's raw text
 * to the matching setter. A GreenAmptListener made in the constructor calls the per-row refresh
 * methods when the model changes, until dispose detaches it. Picking a gage fires a refresh event
 * so the host lays the rows out again, because the beta row appears only while a gage is selected.
 */
package hms.gui.loss.components;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.chooser.FlowGageChooser;
import hms.gui.combo.FlowGageField;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.loss.SmithParlangeLoss;
import hms.model.basin.loss.GreenAmptParameterListener;
import hms.model.data.TextSize;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GreenAmptComponents extends LossRateComponents {

    /**
     * The edited model, fixed for this object's lifetime; every refresh reads from it and every
     * apply writes to it.
     */
    private final SmithParlangeLoss lossRate;
    /**
     * Kept so dispose can detach it; until then, model changes call back into the package-private
     * refresh methods below.
     */
    private final GreenAmptParameterListener listener;

    private FormLabel initLabel;
    private ValueField initField;

    private FormLabel residualLabel;
    private ValueField residualField;

    private FormLabel saturatedLabel;
    private ValueField saturatedField;

    private FormLabel bubblingLabel;
    private ValueField bubblingField;

    private FormLabel poreLabel;
    private ValueField poreField;

    private FormLabel satConductivityLabel;
    private ValueField satConductivityField;

    private FormLabel tempLabel;
    private FlowGageField tempGage;
    private FlowGageChooser tempButton;

    private FormLabel betaLabel;
    private ValueField betaField;

    private FormLabel impervLabel;
    private ValueField impervField;

    /**
     * The listener is created before the rows exist, yet its callbacks write into labels and
     * fields that initComponents creates, so initComponents has to finish before the model reports
     * any change.
     */
    public GreenAmptComponents(SmithParlangeLoss element) {
        lossRate = element;
        listener = createListener();
        initComponents();
    }

    private GreenAmptParameterListener createListener() {
        return new GreenAmptListener(this, lossRate);
    }

    /**
     * Stops model change callbacks from reaching this editor and releases the gage field, the only
     * row widget that needs releasing.
     */
    @Override
    public void dispose() {
        if (listener != null) {
            listener.detach();
        }
        if (tempGage != null) {
            tempGage.release();
        }
    }

    /**
     * Each row is filled from the model as it is built, so the form shows current values before it
     * is first displayed; the order here matches the order getComponents lays the rows out.
     */
    private void initComponents() {
        initInitRow();
        initResidualRow();
        initSaturatedRow();
        initBubblingRow();
        initPoreRow();
        initSatConductivityRow();
        initTempRow();
        initBetaRow();
        initImpervRow();
    }

    private void initInitRow() {
        initLabel = new FormLabel(Messages.getString("SPG_InitialContent_L"), true);
        initLabel.setToolTipText(Messages.getString("SPG_InitialContent_TT"));

        initField = new ValueField(TextSize.DEFAULT.getFormat());
        refreshInit();
    }

    private void initResidualRow() {
        residualLabel = new FormLabel(Messages.getString("SPG_ResidualContent_L"), true);
        residualLabel.setToolTipText(Messages.getString("SPG_ResidualContent_TT"));

        residualField = new ValueField(TextSize.DEFAULT.getFormat());
        refreshResidual();
    }

    private void initSaturatedRow() {
        saturatedLabel = new FormLabel(Messages.getString("SPG_SaturatedContent_L"), true);
        saturatedLabel.setToolTipText(Messages.getString("SPG_SaturatedContent_TT"));

        saturatedField = new ValueField(TextSize.DEFAULT.getFormat());
        refreshSaturated();
    }

    private void initBubblingRow() {
        bubblingLabel = new FormLabel(Messages.getString("SPG_BubblingPressure_L"), true);
        bubblingLabel.setToolTipText(Messages.getString("SPG_BubblingPressure_TT"));

        bubblingField = new ValueField(TextSize.DEFAULT.getFormat());
        refreshBubbling();
    }

    private void initPoreRow() {
        poreLabel = new FormLabel(Messages.getString("SPG_PoreDistribution_L"), true);
        poreLabel.setToolTipText(Messages.getString("SPG_PoreDistribution_TT"));

        poreField = new ValueField(TextSize.DEFAULT.getFormat());
        refreshPore();
    }

    private void initSatConductivityRow() {
        satConductivityLabel = new FormLabel(Messages.getString("SPG_SaturatedConductivity_L"), true);
        satConductivityLabel.setToolTipText(Messages.getString("SPG_SaturatedConductivity_TT"));

        satConductivityField = new ValueField(TextSize.DEFAULT.getFormat());
        refreshSatConductivity();
    }

    private void initTempRow() {
        tempLabel = new FormLabel(Messages.getString("SPG_TempGage_L"), true);
        tempLabel.setToolTipText(Messages.getString("SPG_TempGage_TT"));

        // The field is built for temperature gages only; refreshTemp then selects the gage name
        // the model holds.
        tempGage = new FlowGageField(GageType.TEMPERATURE_GAGE);
        refreshTemp();

        // A gage change alters which rows are shown, so ask for a relayout
        tempGage.addActionListener(e -> fireRefresh());

        // The chooser is constructed with the gage field it serves, so both widgets work on the
        // same selection.
        tempButton = new FlowGageChooser(tempGage);
        tempButton.setToolTipText(Messages.getString("SPG_TempGage_Button_TT"));
    }

    private void initBetaRow() {
        betaLabel = new FormLabel(Messages.getString("SPG_BetaZero_L"), true);
        betaLabel.setToolTipText(Messages.getString("SPG_BetaZero_TT"));

        betaField = new ValueField(TextSize.DEFAULT.getFormat());
        refreshBeta();
    }

    private void initImpervRow() {
        impervLabel = new FormLabel(Messages.getString("SPG_Imperv_L"), true);
        impervLabel.setToolTipText(Messages.getString("SPG_Imperv_TT"));

        impervField = new ValueField(TextSize.DEFAULT.getFormat());
        refreshImperv();
    }

    /**
     * Rereads all nine values from the model and overwrites any unapplied edits in the fields; the
     * base class's reload relies on this.
     */
    @Override
    public void refresh() {
        refreshInit();
        refreshResidual();
        refreshSaturated();
        refreshBubbling();
        refreshPore();
        refreshSatConductivity();
        refreshTemp();
        refreshBeta();
        refreshImperv();
    }

    /**
     * A null parameter clears both the label title and the field to "", so a parameter the model
     * lacks shows as a blank row rather than keeping stale text. The method is package-private and
     * final so that GreenAmptListener can call it for this one parameter; the other numeric
     * refresh methods follow the same pattern.
     */
    final void refreshInit() {
        ParameterValue val = lossRate.getInitialContent();
        String title = val == null ? "" : val.getTitle();
        String value = val == null ? "" : val.toString();
        initLabel.setTitle(title);
        initField.setValue(value);
    }

    final void refreshResidual() {
        ParameterValue val = lossRate.getResidualContent();
        String title = val == null ? "" : val.getTitle();
        String value = val == null ? "" : val.toString();
        residualLabel.setTitle(title);
        residualField.setValue(value);
    }

    final void refreshSaturated() {
        ParameterValue val = lossRate.getSaturatedContent();
        String title = val == null ? "" : val.getTitle();
        String value = val == null ? "" : val.toString();
        saturatedLabel.setTitle(title);
        saturatedField.setValue(value);
    }

    final void refreshBubbling() {
        ParameterValue val = lossRate.getBubblingPressure();
        String title = val == null ? "" : val.getTitle();
        String value = val == null ? "" : val.toString();
        bubblingLabel.setTitle(title);
        bubblingField.setValue(value);
    }

    final void refreshPore() {
        ParameterValue val = lossRate.getPoreDistribution();
        String title = val == null ? "" : val.getTitle();
        String value = val == null ? "" : val.toString();
        poreLabel.setTitle(title);
        poreField.setValue(value);
    }

    final void refreshSatConductivity() {
        ParameterValue val = lossRate.getSaturatedConductivity();
        String title = val == null ? "" : val.getTitle();
        String value = val == null ? "" : val.toString();
        satConductivityLabel.setTitle(title);
        satConductivityField.setValue(value);
    }

    /**
     * The gage row stores a gage name rather than a ParameterValue, so the label title is not
     * updated here, unlike the numeric rows.
     */
    final void refreshTemp() {
        String label = lossRate.getTemperatureGage();
        tempGage.setSelectedGage(label);
    }

    final void refreshBeta() {
        ParameterValue val = lossRate.getBetaZero();
        String title = val == null ? "" : val.getTitle();
        String value = val == null ? "" : val.toString();
        betaLabel.setTitle(title);
        betaField.setValue(value);
    }

    final void refreshImperv() {
        ParameterValue val = lossRate.getPercentImpervious();
        String title = val == null ? "" : val.getTitle();
        String value = val == null ? "" : val.toString();
        impervLabel.setTitle(title);
        impervField.setValue(value);
    }

    /**
     * Builds a fresh list on every call, so the result reflects the current gage selection. With a
     * gage selected, nine rows of three give 27 components; with none, the beta row is dropped and
     * 24 remain.
     */
    @Override
    public Component[] getComponents() {
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(initInitComponents()));
        list.addAll(List.of(initResidualComponents()));
        list.addAll(List.of(initSaturatedComponents()));
        list.addAll(List.of(initBubblingComponents()));
        list.addAll(List.of(initPoreComponents()));
        list.addAll(List.of(initSatConductivityComponents()));
        list.addAll(List.of(initTempComponents()));
        list.addAll(List.of(initBetaComponents()));
        list.addAll(List.of(initImpervComponents()));

        return list.toArray(Component[]::new);
    }

    /**
     * The filler pads the row to three components, matching the gage row's label, gage field and
     * chooser button.
     */
    private Component[] initInitComponents() {
        return new Component[]{
                initLabel,
                initField,
                FormGridLayout.createFiller()
        };
    }

    private Component[] initResidualComponents() {
        return new Component[]{
                residualLabel,
                residualField,
                FormGridLayout.createFiller()
        };
    }

    private Component[] initSaturatedComponents() {
        return new Component[]{
                saturatedLabel,
                saturatedField,
                FormGridLayout.createFiller()
        };
    }

    private Component[] initBubblingComponents() {
        return new Component[]{
                bubblingLabel,
                bubblingField,
                FormGridLayout.createFiller()
        };
    }

    private Component[] initPoreComponents() {
        return new Component[]{
                poreLabel,
                poreField,
                FormGridLayout.createFiller()
        };
    }

    private Component[] initSatConductivityComponents() {
        return new Component[]{
                satConductivityLabel,
                satConductivityField,
                FormGridLayout.createFiller()
        };
    }

    /**
     * The third slot holds the chooser button instead of a filler.
     */
    private Component[] initTempComponents() {
        return new Component[]{
                tempLabel,
                tempGage,
                tempButton
        };
    }

    // The beta row is only shown while a temperature gage is selected
    private Component[] initBetaComponents() {
        // A null selection means no gage is chosen, the same case applyTemp maps to "".
        if (tempGage.getSelectedGage() != null) {
            return new Component[]{
                    betaLabel,
                    betaField,
                    FormGridLayout.createFiller()
            };
        } else {
            // An empty array adds nothing, so the impervious row follows the gage row directly.
            return new Component[]{};
        }
    }

    private Component[] initImpervComponents() {
        return new Component[]{
                impervLabel,
                impervField,
                FormGridLayout.createFiller()
        };
    }

    /**
     * Writes every row, including beta while it is hidden, so a beta value typed earlier is still
     * sent to the model after the gage is cleared. The text goes to each setter unparsed; this
     * class does no number parsing.
     */
    @Override
    public void commit() {
        applyInit();
        applyResidual();
        applySaturated();
        applyBubbling();
        applyPore();
        applySatConductivity();
        applyTemp();
        applyBeta();
        applyImperv();
    }

    private void applyInit() {
        String text = initField.getText();
        lossRate.setInitialContent(text);
    }

    private void applyResidual() {
        String text = residualField.getText();
        lossRate.setResidualContent(text);
    }

    private void applySaturated() {
        String text = saturatedField.getText();
        lossRate.setSaturatedContent(text);
    }

    private void applyBubbling() {
        String text = bubblingField.getText();
        lossRate.setBubblingPressure(text);
    }

    private void applyPore() {
        String text = poreField.getText();
        lossRate.setPoreDistribution(text);
    }

    private void applySatConductivity() {
        String text = satConductivityField.getText();
        lossRate.setSaturatedConductivity(text);
    }

    /**
     * With no gage selected, "" is sent rather than null, so the setter always receives a non-null
     * string.
     */
    private void applyTemp() {
        String text = tempGage.getSelectedGage();
        lossRate.setTemperatureGage(Objects.requireNonNullElse(text, ""));
    }

    private void applyBeta() {
        String text = betaField.getText();
        lossRate.setBetaZero(text);
    }

    private void applyImperv() {
        String text = impervField.getText();
        lossRate.setPercentImpervious(text);
    }

}
