/*
 * Shows one EnergyBudgetBand as a column of rows, each pairing a FormLabel that carries the
 * parameter's units with a ValueField that carries its value text, and writes edited text back to
 * the model. The constructor stores the model, builds an EnergyBandListener bound to this panel
 * and model, then builds every row and fills it through its refresh method. getComponents hands
 * the rows out as one flat array of three components per row, apply writes each field's text
 * through the model's setters, and dispose unregisters the listener. The refresh methods are
 * package-private, so other classes in this package can redisplay a single model value.
 */
package hms.gui.energybudget;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.snow.EnergyBudgetBand;
import hms.model.basin.snow.EnergyBudgetBandListener;
import hms.model.basin.snow.SnowParameterListener;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class EnergyBandPanel extends EnergyBandBasePanel {
    /**
     * Linked model component.
     */
    private final EnergyBudgetBand basin;

    /**
     * Linked listener.
     */
    private final EnergyBudgetBandListener listener;

    /**
     * Each parameter has a pair: the FormLabel shows the name and units, and the ValueField shows
     * the value text. Both stay null until their init method runs, so any refresh, row or apply
     * method reached before initControls would throw a NullPointerException.
     */
    private FormLabel bandPercentField;
    private ValueField bandPercentUnits;

    private FormLabel bandElevationField;
    private ValueField bandElevationUnits;

    private FormLabel bandSlopeField;
    private ValueField bandSlopeUnits;

    private FormLabel bandAspectField;
    private ValueField bandAspectUnits;

    private FormLabel bandPrecipIndexField;
    private ValueField bandPrecipIndexUnits;

    private FormLabel sweField;
    private ValueField sweUnits;

    private FormLabel depthField;
    private ValueField depthUnits;

    private FormLabel surfaceTemperatureField;
    private ValueField surfaceTemperatureUnits;

    private FormLabel packTemperatureField;
    private ValueField packTemperatureUnits;

    /**
     * The albedo and liquid pairs differ from the rest: their refresh methods set only the
     * ValueField and never the label's units.
     */
    private FormLabel albedoField;
    private ValueField albedoUnits;

    private FormLabel liquidField;
    private ValueField liquidUnits;

    /**
     * Creates panel for specified Basin model.
     *
     * @param model basin model.
     */
    public EnergyBandPanel (final EnergyBudgetBand model) {
        // The model must be stored first, because createListener passes it on and every refresh
        // called from initControls reads from it.
        basin = model;
        // The listener receives this panel before initControls runs, while all the label and value
        // fields are still null.
        listener = createListener ();
        initControls ();
    }

    /**
     * The listener is kept in a final field so that dispose can unregister it later.
     */
    private EnergyBudgetBandListener createListener () {
        return new EnergyBandListener (this, basin);
    }

    @Override
    public void dispose () {
        // Optional.ofNullable skips the call when the field is null; the method reference compiles
        // because the listener type is a SnowParameterListener.
        Optional.ofNullable (listener).ifPresent (SnowParameterListener::unregister);
    }

    /**
     * Rows are built in the same order that getComponents and apply use, and each init fills its
     * row from the model at once, so the panel shows model values as soon as it is constructed.
     */
    private void initControls () {
        initBandPercent ();
        initBandElevation ();
        initBandSlope ();
        initBandAspect ();
        initBandPrecipIndex ();
        initSwe ();
        initDepth ();
        initSurfaceTemperature ();
        initPackTemperature ();
        initAlbedo ();
        initLiquid ();
    }

    /**
     * Pattern shared by every init method: a label and tooltip from the message bundle, a
     * ValueField in the default text-size format, then the row's refresh. The refresh must come
     * last because it writes into both controls that were just created.
     */
    private void initBandPercent () {
        bandPercentField = new FormLabel (Messages.getString ("EnergyBudget_BandPercent_L"), true);
        bandPercentField.setToolTipText (Messages.getString ("EnergyBudget_BandPercent_TT"));
        bandPercentUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshBandPercent ();
    }

    private void initBandElevation () {
        bandElevationField = new FormLabel (Messages.getString ("EnergyBudget_BandElevation_L"), true);
        bandElevationField.setToolTipText (Messages.getString ("EnergyBudget_BandElevation_TT"));
        bandElevationUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshBandElevation ();
    }

    private void initBandSlope () {
        bandSlopeField = new FormLabel (Messages.getString ("EnergyBudget_BandSlope_L"), true);
        bandSlopeField.setToolTipText (Messages.getString ("EnergyBudget_BandSlope_TT"));
        bandSlopeUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshBandSlope ();
    }

    private void initBandAspect () {
        bandAspectField = new FormLabel (Messages.getString ("EnergyBudget_BandAspect_L"), true);
        bandAspectField.setToolTipText (Messages.getString ("EnergyBudget_BandAspect_TT"));
        bandAspectUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshBandAspect ();
    }

    private void initBandPrecipIndex () {
        // This label is built with the single-argument FormLabel constructor, unlike the other ten
        // rows, which pass true.
        bandPrecipIndexField = new FormLabel (Messages.getString ("EnergyBudget_BandPrecipIndex_L"));
        bandPrecipIndexField.setToolTipText (Messages.getString ("EnergyBudget_BandPrecipIndex_TT"));
        bandPrecipIndexUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshBandPrecipIndex ();
    }

    private void initSwe () {
        sweField = new FormLabel (Messages.getString ("EnergyBudget_InitSwe_L"), true);
        sweField.setToolTipText (Messages.getString ("EnergyBudget_InitSwe_TT"));
        sweUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshSwe ();
    }

    private void initDepth () {
        depthField = new FormLabel (Messages.getString ("EnergyBudget_InitDepth_L"), true);
        depthField.setToolTipText (Messages.getString ("EnergyBudget_InitDepth_TT"));
        depthUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshDepth ();
    }

    private void initSurfaceTemperature () {
        surfaceTemperatureField = new FormLabel (Messages.getString ("EnergyBudget_InitSurfaceTemperature_L"), true);
        surfaceTemperatureField.setToolTipText (Messages.getString ("EnergyBudget_InitSurfaceTemperature_TT"));
        surfaceTemperatureUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshSurfaceTemperature ();
    }

    private void initPackTemperature () {
        packTemperatureField = new FormLabel (Messages.getString ("EnergyBudget_InitPackTemperature_L"), true);
        packTemperatureField.setToolTipText (Messages.getString ("EnergyBudget_InitPackTemperature_TT"));
        packTemperatureUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshPackTemperature ();
    }

    private void initAlbedo () {
        albedoField = new FormLabel (Messages.getString ("EnergyBudget_InitAlbedo_L"), true);
        albedoField.setToolTipText (Messages.getString ("EnergyBudget_InitAlbedo_TT"));
        albedoUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshAlbedo ();
    }

    private void initLiquid () {
        liquidField = new FormLabel (Messages.getString ("EnergyBudget_InitLiquid_L"), true);
        liquidField.setToolTipText (Messages.getString ("EnergyBudget_InitLiquid_TT"));
        liquidUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshLiquid ();
    }

    /**
     * Copies the band percent's units to the label and its text to the field. A null value gives
     * empty strings for both, so an unset parameter blanks the row rather than leaving old text.
     * For example, a value whose getUnits() is "%" puts "%" on the label and the value's
     * toString() in the field. Any unapplied edit in this field is overwritten.
     */
    final void refreshBandPercent () {
        final ParameterValue value = basin.getBandPercent ();
        final String name = Optional.ofNullable (value).map (ParameterValue::getUnits).orElse ("");
        final String description = Optional.ofNullable (value).map (ParameterValue::toString).orElse ("");
        bandPercentField.setUnits (name);
        bandPercentUnits.setValue (description);
    }

    final void refreshBandElevation () {
        final ParameterValue value = basin.getBandElevation ();
        final String name = Optional.ofNullable (value).map (ParameterValue::getUnits).orElse ("");
        final String description = Optional.ofNullable (value).map (ParameterValue::toString).orElse ("");
        bandElevationField.setUnits (name);
        bandElevationUnits.setValue (description);
    }

    final void refreshBandSlope () {
        final ParameterValue value = basin.getBandSlope ();
        final String name = Optional.ofNullable (value).map (ParameterValue::getUnits).orElse ("");
        final String description = Optional.ofNullable (value).map (ParameterValue::toString).orElse ("");
        bandSlopeField.setUnits (name);
        bandSlopeUnits.setValue (description);
    }

    final void refreshBandAspect () {
        final ParameterValue value = basin.getBandAspect ();
        final String name = Optional.ofNullable (value).map (ParameterValue::getUnits).orElse ("");
        final String description = Optional.ofNullable (value).map (ParameterValue::toString).orElse ("");
        bandAspectField.setUnits (name);
        bandAspectUnits.setValue (description);
    }

    /**
     * Same shape as refreshBandPercent; because each refresh method reads a single getter, one
     * changed parameter can be redisplayed without touching the other rows.
     */
    final void refreshBandPrecipIndex () {
        final ParameterValue value = basin.getBandPrecipIndex ();
        final String name = Optional.ofNullable (value).map (ParameterValue::getUnits).orElse ("");
        final String description = Optional.ofNullable (value).map (ParameterValue::toString).orElse ("");
        bandPrecipIndexField.setUnits (name);
        bandPrecipIndexUnits.setValue (description);
    }

    /**
     * From here on the rows read the model's initial-state getters, such as getInitialSwe, but are
     * filled in the same way.
     */
    final void refreshSwe () {
        final ParameterValue value = basin.getInitialSwe ();
        final String name = Optional.ofNullable (value).map (ParameterValue::getUnits).orElse ("");
        final String description = Optional.ofNullable (value).map (ParameterValue::toString).orElse ("");
        sweField.setUnits (name);
        sweUnits.setValue (description);
    }

    final void refreshDepth () {
        final ParameterValue value = basin.getInitialDepth ();
        final String name = Optional.ofNullable (value).map (ParameterValue::getUnits).orElse ("");
        final String description = Optional.ofNullable (value).map (ParameterValue::toString).orElse ("");
        depthField.setUnits (name);
        depthUnits.setValue (description);
    }

    final void refreshSurfaceTemperature () {
        final ParameterValue value = basin.getInitialSurfaceTemperature ();
        final String name = Optional.ofNullable (value).map (ParameterValue::getUnits).orElse ("");
        final String description = Optional.ofNullable (value).map (ParameterValue::toString).orElse ("");
        surfaceTemperatureField.setUnits (name);
        surfaceTemperatureUnits.setValue (description);
    }

    final void refreshPackTemperature () {
        final ParameterValue value = basin.getInitialPackTemperature ();
        final String name = Optional.ofNullable (value).map (ParameterValue::getUnits).orElse ("");
        final String description = Optional.ofNullable (value).map (ParameterValue::toString).orElse ("");
        packTemperatureField.setUnits (name);
        packTemperatureUnits.setValue (description);
    }

    /**
     * Only the ValueField is updated, so the label keeps whatever units it already has. A null
     * albedo leaves an empty field.
     */
    final void refreshAlbedo () {
        final String description = Optional.ofNullable (basin.getInitialAlbedo ()).map (ParameterValue::toString).orElse ("");
        albedoUnits.setValue (description);
    }

    /**
     * Like refreshAlbedo, this sets only the value text, and a null liquid value empties the
     * field.
     */
    final void refreshLiquid () {
        final String description = Optional.ofNullable (basin.getInitialLiquid ()).map (ParameterValue::toString).orElse ("");
        liquidUnits.setValue (description);
    }

    /**
     * Flattens the eleven rows into 33 components in init order: label, value field and spacer per
     * row. Row k fills indices 3k to 3k+2, so band percent sits at 0 to 2 and liquid at 30 to 32.
     * List.of rejects null elements, so this throws if called before the controls exist. Each call
     * gets its spacers from new FormGridLayout.createSpacer calls.
     */
    @Override
    public Component[] getComponents () {
        final List<Component> components = new ArrayList<> ();
        components.addAll (List.of (bandPercentRow ()));
        components.addAll (List.of (bandElevationRow ()));
        components.addAll (List.of (bandSlopeRow ()));
        components.addAll (List.of (bandAspectRow ()));
        components.addAll (List.of (bandPrecipIndexRow ()));
        components.addAll (List.of (sweRow ()));
        components.addAll (List.of (depthRow ()));
        components.addAll (List.of (surfaceTemperatureRow ()));
        components.addAll (List.of (packTemperatureRow ()));
        components.addAll (List.of (albedoRow ()));
        components.addAll (List.of (liquidRow ()));
        return components.toArray (Component[]::new);
    }

    /**
     * Every row method returns a new three-element array, with the spacer from
     * FormGridLayout.createSpacer in the third slot.
     */
    private Component[] bandPercentRow () {
        return new Component[]{bandPercentField, bandPercentUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] bandElevationRow () {
        return new Component[]{bandElevationField, bandElevationUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] bandSlopeRow () {
        return new Component[]{bandSlopeField, bandSlopeUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] bandAspectRow () {
        return new Component[]{bandAspectField, bandAspectUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] bandPrecipIndexRow () {
        return new Component[]{bandPrecipIndexField, bandPrecipIndexUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] sweRow () {
        return new Component[]{sweField, sweUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] depthRow () {
        return new Component[]{depthField, depthUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] surfaceTemperatureRow () {
        return new Component[]{surfaceTemperatureField, surfaceTemperatureUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] packTemperatureRow () {
        return new Component[]{packTemperatureField, packTemperatureUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] albedoRow () {
        return new Component[]{albedoField, albedoUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] liquidRow () {
        return new Component[]{liquidField, liquidUnits, FormGridLayout.createSpacer ()};
    }

    /**
     * Writes every field back to the model in init order, passing each setter the field's raw text
     * with no checking or conversion in this class. If a setter throws, the fields after it are
     * not written, while the earlier ones are already set.
     */
    @Override
    public void apply () {
        applyBandPercent ();
        applyBandElevation ();
        applyBandSlope ();
        applyBandAspect ();
        applyBandPrecipIndex ();
        applySwe ();
        applyDepth ();
        applySurfaceTemperature ();
        applyPackTemperature ();
        applyAlbedo ();
        applyLiquid ();
    }

    /**
     * The text goes to the model unchanged, so an empty field sends an empty string.
     */
    private void applyBandPercent () {
        final String text = bandPercentUnits.getText ();
        basin.setBandPercent (text);
    }

    private void applyBandElevation () {
        final String text = bandElevationUnits.getText ();
        basin.setBandElevation (text);
    }

    private void applyBandSlope () {
        final String text = bandSlopeUnits.getText ();
        basin.setBandSlope (text);
    }

    private void applyBandAspect () {
        final String text = bandAspectUnits.getText ();
        basin.setBandAspect (text);
    }

    private void applyBandPrecipIndex () {
        final String text = bandPrecipIndexUnits.getText ();
        basin.setBandPrecipIndex (text);
    }

    private void applySwe () {
        final String text = sweUnits.getText ();
        basin.setInitialSwe (text);
    }

    private void applyDepth () {
        final String text = depthUnits.getText ();
        basin.setInitialDepth (text);
    }

    private void applySurfaceTemperature () {
        final String text = surfaceTemperatureUnits.getText ();
        basin.setInitialSurfaceTemperature (text);
    }

    private void applyPackTemperature () {
        final String text = packTemperatureUnits.getText ();
        basin.setInitialPackTemperature (text);
    }

    private void applyAlbedo () {
        final String text = albedoUnits.getText ();
        basin.setInitialAlbedo (text);
    }

    /**
     * Like the other apply methods, this reads getText rather than a parsed value, so the model
     * receives exactly what is in the field. Nothing in apply refreshes the display afterwards.
     */
    private void applyLiquid () {
        final String text = liquidUnits.getText ();
        basin.setInitialLiquid (text);
    }
}
