package hms.gui.structure.editor;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.button.FactorButton;
import hms.gui.combo.FunctionSelector;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.diverter.LateralWeirDiverter;
import hms.model.basin.diverter.WeirDiverterListener;
import hms.model.data.grid.DataType;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Edits a lateral weir diversion. It has rating and tailwater table rows, plus coefficient, crest
 * and length value rows. A listener is registered at construction, and detach removes it.
 */
class BroadCrestedWeirEditor extends HydraulicEditor {

    private final LateralWeirDiverter weir;
    private final WeirDiverterListener model;

    private FormLabel coefLabel;
    private ValueField coefField;

    private FormLabel crestLabel;
    private ValueField crestField;

    private FormLabel lengthLabel;
    private ValueField lengthField;

    private FormLabel ratingLabel;
    private FunctionSelector ratingField;
    private FactorButton ratingChooser;

    private FormLabel tailwaterLabel;
    private FunctionSelector tailwaterField;
    private FactorButton tailwaterChooser;

    /**
     * Creates a new editing panel for setting/altering weir data
     */
    BroadCrestedWeirEditor(LateralWeirDiverter weir) {
        this.weir = weir;
        this.model = createFallback();
        this.buildControls();
    }

    private WeirDiverterListener createFallback() {
        return new WeirListener(this, weir);
    }

    @Override
    public void detach() {
        if (model != null) {
            model.detach();
        }
    }

    /**
     * Build order, display order and apply order all differ. Each step touches only its own row,
     * so changing one order does not affect the others.
     */
    private void buildControls() {
        this.buildRatingRow();
        this.buildTailwaterRow();
        this.buildCoefRow();
        this.buildCrestRow();
        this.buildLengthRow();
    }

    private void buildRatingRow() {
        ratingLabel = new FormLabel(Messages.getString("DBR_Rating_L"), true);
        ratingLabel.setToolTipText(Messages.getString("DBR_Rating_TT"));
        ratingField = new FunctionSelector(DataType.STAGE_FLOW_TABLE);
        this.refreshRating();
        ratingChooser = new FactorButton(ratingField);
        ratingChooser.setToolTipText(Messages.getString("DBR_RatingChooser"));
    }

    private void buildTailwaterRow() {
        // This is the only label in this editor built with false as its second argument.
        tailwaterLabel = new FormLabel(Messages.getString("DBR_Tailwater_L"), false);
        tailwaterLabel.setToolTipText(Messages.getString("DBR_Tailwater_TT"));
        tailwaterField = new FunctionSelector(DataType.STAGE_FLOW_TABLE);
        this.refreshTailwater();
        tailwaterChooser = new FactorButton(tailwaterField);
        tailwaterChooser.setToolTipText(Messages.getString("DBR_TailwaterChooser"));
    }

    private void buildCoefRow() {
        coefLabel = new FormLabel(Messages.getString("DBR_Coef_L"), true);
        coefLabel.setToolTipText(Messages.getString("DBR_Coef_TT"));
        coefField = new ValueField(TextSize.DEFAULT.getPattern());
        this.refreshCoef();
    }

    private void buildCrestRow() {
        crestLabel = new FormLabel(Messages.getString("DBR_Crest_L"), true);
        crestLabel.setToolTipText(Messages.getString("DBR_Crest_TT"));
        crestField = new ValueField(TextSize.DEFAULT.getPattern());
        this.refreshCrest();
    }

    private void buildLengthRow() {
        lengthLabel = new FormLabel(Messages.getString("DBR_Length_L"), true);
        lengthLabel.setToolTipText(Messages.getString("DBR_Length_TT"));
        lengthField = new ValueField(TextSize.DEFAULT.getPattern());
        this.refreshLength();
    }

    /**
     * Responsible for updating the widgets in the panel when
     * the model has new data to be visualized
     */
    @Override
    public void refresh() {
        this.refreshRating();
        this.refreshTailwater();
        this.refreshCoef();
        this.refreshCrest();
        this.refreshLength();
    }

    /**
     * Refreshes the text of the rating field
     */
    final void refreshRating() {
        // A null weir and a null rating path both show as an empty selection.
        String path = Optional.ofNullable(weir)
                .map(LateralWeirDiverter::getRatingFunction)
                .orElse("");
        ratingField.setSelection(path);
    }

    /**
     * Refreshes the text of the tailwater field
     */
    final void refreshTailwater() {
        // A null weir and a null tailwater path both show as an empty selection.
        String tail = Optional.ofNullable(weir)
                .map(LateralWeirDiverter::getTailwaterFunction)
                .orElse("");
        tailwaterField.setSelection(tail);
    }

    /**
     * Refreshes the value of the weir coefficient field
     */
    final void refreshCoef() {
        // A null coefficient gives an empty field and leaves the label's units unchanged.
        ParameterValue coef = weir.getCoefficient();
        String value = Optional.ofNullable(coef)
                .map(ParameterValue::toString)
                .orElse("");
        coefField.setValue(value);
        if (coef !=null) {
            String units = coef.getUnits();
            coefLabel.setUnits(units);
        }
    }

    /**
     * Refreshes the value of the weir crest field
     */
    final void refreshCrest() {
        // A null crest gives an empty field and leaves the label's units unchanged.
        ParameterValue crest = weir.getCrest();
        String value = Optional.ofNullable(crest)
                .map(ParameterValue::toString)
                .orElse("");
        crestField.setValue(value);
        if (crest !=null) {
            String units = crest.getUnits();
            crestLabel.setUnits(units);
        }
    }

    /**
     * Refreshes the value of the weir length field
     */
    final void refreshLength() {
        // A null length gives an empty field and leaves the label's units unchanged.
        ParameterValue length = weir.getLength();
        String value = Optional.ofNullable(length)
                .map(ParameterValue::toString)
                .orElse("");
        lengthField.setValue(value);
        if (length !=null) {
            String units = length.getUnits();
            lengthLabel.setUnits(units);
        }
    }

    /**
     * Gathers the widgets this panel has and returns them as an
     * array of components for display
     * @return GUI components contained in the panel
     */
    @Override
    public Component[] getComponents() {
        // The on-screen order is rating, tailwater, crest, length, coefficient. This differs from
        // the build order. Every row has three cells so it lines up with the header rows.
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(this.ratingComponents()));
        components.addAll(List.of(this.tailwaterComponents()));
        components.addAll(List.of(this.crestComponents()));
        components.addAll(List.of(this.lengthComponents()));
        components.addAll(List.of(this.coefComponents()));
        return components.toArray(Component[]::new);
    }

    /**
     * Gathers components that are associated with the rating path
     * parameter
     * @return components that build a rating path display row
     */
    private Component[] ratingComponents() {
        return new Component[] {
                ratingLabel,
                ratingField,
                ratingChooser
        };
    }

    /**
     * Gathers components that are associated with the tailwater path
     * parameter
     * @return components that build a tailwater display row
     */
    private Component[] tailwaterComponents() {
        return new Component[] {
                tailwaterLabel,
                tailwaterField,
                tailwaterChooser
        };
    }

    /**
     * Gathers components that are associated with the coefficient
     * parameter
     * @return components that build a coefficient display row
     */
    private Component[] coefComponents() {
        // The grid filler takes the third cell, since value rows have no chooser.
        return new Component[] {
                coefLabel,
                coefField,
                FormGridLayout.grid()
        };
    }

    /**
     * Gathers components that are associated with the crest
     * parameter
     * @return components that build a crest display row
     */
    private Component[] crestComponents() {
        return new Component[] {
                crestLabel,
                crestField,
                FormGridLayout.grid()
        };
    }

    /**
     * Gathers components that are associated with the length
     * parameter
     * @return components that build a length display row
     */
    private Component[] lengthComponents() {
        return new Component[] {
                lengthLabel,
                lengthField,
                FormGridLayout.grid()
        };
    }

    /**
     * Changes the values of the model using the data
     * in the editing panel
     */
    @Override
    public void apply() {
        // Value fields are written as typed text, and table selections last. The order between
        // calls is not relied on here.
        this.applyCoef();
        this.applyCrest();
        this.applyLength();
        this.applyRating();
        this.applyTailwater();
    }

    /**
     * Updates the coefficient of the weir diverter
     */
    private void applyCoef() {
        // The text is passed to the model exactly as typed.
        String text = coefField.getText();
        Optional.ofNullable(weir).ifPresent(
                lateralWeir -> lateralWeir.setCoefficient(text));
    }

    /**
     * Updates the crest of the weir diverter
     */
    private void applyCrest() {
        String text = crestField.getText();
        Optional.ofNullable(weir).ifPresent(
                lateralWeir -> lateralWeir.setCrest(text));
    }

    /**
     * Updates the length of the weir diverter
     */
    private void applyLength() {
        String text = lengthField.getText();
        Optional.ofNullable(weir).ifPresent(
                lateralWeir -> lateralWeir.setLength(text));
    }

    /**
     * Updates the rating function of the weir diverter
     */
    private void applyRating() {
        String text = ratingField.getSelection();
        // A cleared selection is stored as an empty string, never as null.
        Optional.ofNullable(weir).ifPresent(
                lateralWeir -> lateralWeir.setRatingFunction(text==null ? "" : text));
    }

    /**
     * Updates the tailwater function of the weir diverter
     */
    private void applyTailwater() {
        String text = tailwaterField.getSelection();
        // A cleared selection is stored as an empty string, never as null.
        Optional.ofNullable(weir).ifPresent(
                lateralWeir -> lateralWeir.setTailwaterFunction(text==null ? "" : text));
    }

    /**
     * Informs whether changes are pending in this panel.
     * @return whether the panel has changes
     */
    @Override
    public boolean hasChanges() {
        // All five flags are read, and any one being true means pending changes.
        boolean coefChange = coefField.isModified();
        boolean crestChange = crestField.isModified();
        boolean lengthChange = lengthField.isModified();
        boolean ratingChange = ratingField.isModified();
        boolean tailChange = tailwaterField.isModified();
        return coefChange  || crestChange ||
                lengthChange || ratingChange ||
                tailChange;
    }

}
