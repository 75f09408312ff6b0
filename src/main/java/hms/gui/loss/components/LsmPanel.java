/*
 * Shows the 14 parameters of a SoilMoistureAccount as rows, each pairing a FormLabel with units
 * and a ValueField with the value text, and writes edits back. The constructor stores the model,
 * creates an LsmListener that calls the single-row refresh methods on model changes, then builds
 * each row and loads it. refresh reloads every row, getComponents returns all rows as one flat
 * array, commit pushes each field's text into the model's setters, and dispose unregisters the
 * listener. Values are read and written only through the model's per-parameter getters and
 * setters.
 */
package hms.gui.loss.components;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import app.model.basin.loss.SoilMoistureAccount;
import hms.model.basin.loss.SoilMoistureAccountListener;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Declared final and package-private, so it is created only from this package and no subclass can
 * change the construction order.
 */
final class LsmPanel extends LossRateComponents {
    /**
     * Linked model component.
     */
    private final SoilMoistureAccount basin;

    /**
     * Linked listener.
     */
    private final SoilMoistureAccountListener listener;

    /**
     * Each parameter's FormLabel shows its name and units, and its ValueField shows the value
     * text. All of these stay null until initControls runs, and refresh, getComponents and commit
     * assume they are set.
     */
    private FormLabel soilField;

    private ValueField soilUnits;
    private FormLabel gw1Field;
    private ValueField gw1Units;

    private FormLabel gw2Field;
    private ValueField gw2Units;

    private FormLabel maxInfilField;
    private ValueField maxInfilUnits;

    private FormLabel impervField;
    private ValueField impervUnits;

    private FormLabel maxSoilField;
    private ValueField maxSoilUnits;

    private FormLabel tensionField;
    private ValueField tensionUnits;

    private FormLabel soilPercField;
    private ValueField soilPercUnits;

    private FormLabel maxGw1Field;
    private ValueField maxGw1Units;

    private FormLabel percGw1Field;
    private ValueField percGw1Units;

    private FormLabel resGw1Field;
    private ValueField resGw1Units;

    private FormLabel maxGw2Field;
    private ValueField maxGw2Units;

    private FormLabel percGw2Field;
    private ValueField percGw2Units;

    private FormLabel resGw2Field;
    private ValueField resGw2Units;

    /**
     * Creates panel for specified basin model.
     *
     * @param model basin model.
     */
    LsmPanel (final SoilMoistureAccount model) {
        // Assigned first because both createListener and initControls need the model.
        basin = model;
        listener = createListener ();
        initControls ();
    }

    /**
     * The listener gets this panel and the model, and it is kept in a final field so dispose can
     * reach it.
     */
    private SoilMoistureAccountListener createListener () {
        return new LsmListener (this, basin);
    }

    @Override
    public void dispose () {
        // Only the listener is unregistered; the controls are left as they are.
        if (listener != null)
            listener.unregister ();
    }

    /**
     * Builds the rows in the same order that refresh, getComponents and commit use. Each init
     * loads its row immediately, so the panel shows model values once construction ends.
     */
    private void initControls () {
        initSoil ();
        initGw1 ();
        initGw2 ();
        initMaxInfil ();
        initImperv ();
        initMaxSoil ();
        initTension ();
        initSoilPerc ();
        initMaxGw1 ();
        initPercGw1 ();
        initResGw1 ();
        initMaxGw2 ();
        initPercGw2 ();
        initResGw2 ();
    }

    /**
     * Shared init pattern: a label and tooltip from the message bundle, a ValueField in the
     * default text-size format, then the row's refresh. The refresh comes last because it writes
     * into both of the new controls.
     */
    private void initSoil () {
        soilField = new FormLabel (Messages.getString ("LSM_Soil_L"), true);
        soilField.setToolTipText (Messages.getString ("LSM_Soil_TT"));
        soilUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshSoil ();
    }

    private void initGw1 () {
        gw1Field = new FormLabel (Messages.getString ("LSM_GW1_L"), true);
        gw1Field.setToolTipText (Messages.getString ("LSM_GW1_TT"));
        gw1Units = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshGw1 ();
    }

    private void initGw2 () {
        gw2Field = new FormLabel (Messages.getString ("LSM_GW2_L"), true);
        gw2Field.setToolTipText (Messages.getString ("LSM_GW2_TT"));
        gw2Units = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshGw2 ();
    }

    private void initMaxInfil () {
        maxInfilField = new FormLabel (Messages.getString ("LSM_MaxInfil_L"), true);
        maxInfilField.setToolTipText (Messages.getString ("LSM_MaxInfil_TT"));
        maxInfilUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshMaxInfil ();
    }

    private void initImperv () {
        impervField = new FormLabel (Messages.getString ("LSM_Imperv_L"), true);
        impervField.setToolTipText (Messages.getString ("LSM_Imperv_TT"));
        impervUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshImperv ();
    }

    private void initMaxSoil () {
        maxSoilField = new FormLabel (Messages.getString ("LSM_MaxSoil_L"), true);
        maxSoilField.setToolTipText (Messages.getString ("LSM_MaxSoil_TT"));
        maxSoilUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshMaxSoil ();
    }

    private void initTension () {
        tensionField = new FormLabel (Messages.getString ("LSM_Tension_L"), true);
        tensionField.setToolTipText (Messages.getString ("LSM_Tension_TT"));
        tensionUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshTension ();
    }

    private void initSoilPerc () {
        soilPercField = new FormLabel (Messages.getString ("LSM_SoilPerc_L"), true);
        soilPercField.setToolTipText (Messages.getString ("LSM_SoilPerc_TT"));
        soilPercUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshSoilPerc ();
    }

    private void initMaxGw1 () {
        maxGw1Field = new FormLabel (Messages.getString ("LSM_MaxGW1_L"), true);
        maxGw1Field.setToolTipText (Messages.getString ("LSM_MaxGW1_TT"));
        maxGw1Units = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshMaxGw1 ();
    }

    private void initPercGw1 () {
        percGw1Field = new FormLabel (Messages.getString ("LSM_PercGW1_L"), true);
        percGw1Field.setToolTipText (Messages.getString ("LSM_PercGW1_TT"));
        percGw1Units = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshPercGw1 ();
    }

    private void initResGw1 () {
        resGw1Field = new FormLabel (Messages.getString ("LSM_ResGW1_L"), true);
        resGw1Field.setToolTipText (Messages.getString ("LSM_ResGW1_TT"));
        resGw1Units = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshResGw1 ();
    }

    private void initMaxGw2 () {
        maxGw2Field = new FormLabel (Messages.getString ("LSM_MaxGW2_L"), true);
        maxGw2Field.setToolTipText (Messages.getString ("LSM_MaxGW2_TT"));
        maxGw2Units = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshMaxGw2 ();
    }

    private void initPercGw2 () {
        percGw2Field = new FormLabel (Messages.getString ("LSM_PercGW2_L"), true);
        percGw2Field.setToolTipText (Messages.getString ("LSM_PercGW2_TT"));
        percGw2Units = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshPercGw2 ();
    }

    private void initResGw2 () {
        resGw2Field = new FormLabel (Messages.getString ("LSM_ResGW2_L"), true);
        resGw2Field.setToolTipText (Messages.getString ("LSM_ResGW2_TT"));
        resGw2Units = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshResGw2 ();
    }

    /**
     * Reloads all 14 rows from the model, replacing any text that was typed but not yet committed.
     */
    @Override
    public void refresh () {
        refreshSoil ();
        refreshGw1 ();
        refreshGw2 ();
        refreshMaxInfil ();
        refreshImperv ();
        refreshMaxSoil ();
        refreshTension ();
        refreshSoilPerc ();
        refreshMaxGw1 ();
        refreshPercGw1 ();
        refreshResGw1 ();
        refreshMaxGw2 ();
        refreshPercGw2 ();
        refreshResGw2 ();
    }

    /**
     * A null from getSoil blanks both the label units and the field; otherwise the label takes
     * getUnits() and the field takes toString(). For instance, a value with units "in" puts "in"
     * beside the name and the value's own text in the field.
     */
    final void refreshSoil () {
        final ParameterValue value = basin.getSoil ();
        // The null test is made once per string, so a null value never reaches getUnits or
        // toString.
        final String name = value != null ? value.getUnits () : "";
        final String description = value != null ? value.toString () : "";
        soilField.setUnits (name);
        soilUnits.setValue (description);
    }

    /**
     * The remaining refresh methods follow the same pattern; each is package-private and final,
     * and LsmListener calls it only for its own parameter.
     */
    final void refreshGw1 () {
        final ParameterValue value = basin.getGw1 ();
        final String name = value != null ? value.getUnits () : "";
        final String description = value != null ? value.toString () : "";
        gw1Field.setUnits (name);
        gw1Units.setValue (description);
    }

    final void refreshGw2 () {
        final ParameterValue value = basin.getGw2 ();
        final String name = value != null ? value.getUnits () : "";
        final String description = value != null ? value.toString () : "";
        gw2Field.setUnits (name);
        gw2Units.setValue (description);
    }

    final void refreshMaxInfil () {
        final ParameterValue value = basin.getMaxInfil ();
        final String name = value != null ? value.getUnits () : "";
        final String description = value != null ? value.toString () : "";
        maxInfilField.setUnits (name);
        maxInfilUnits.setValue (description);
    }

    final void refreshImperv () {
        final ParameterValue value = basin.getImperv ();
        final String name = value != null ? value.getUnits () : "";
        final String description = value != null ? value.toString () : "";
        impervField.setUnits (name);
        impervUnits.setValue (description);
    }

    final void refreshMaxSoil () {
        final ParameterValue value = basin.getMaxSoil ();
        final String name = value != null ? value.getUnits () : "";
        final String description = value != null ? value.toString () : "";
        maxSoilField.setUnits (name);
        maxSoilUnits.setValue (description);
    }

    final void refreshTension () {
        final ParameterValue value = basin.getTension ();
        final String name = value != null ? value.getUnits () : "";
        final String description = value != null ? value.toString () : "";
        tensionField.setUnits (name);
        tensionUnits.setValue (description);
    }

    final void refreshSoilPerc () {
        final ParameterValue value = basin.getSoilPerc ();
        final String name = value != null ? value.getUnits () : "";
        final String description = value != null ? value.toString () : "";
        soilPercField.setUnits (name);
        soilPercUnits.setValue (description);
    }

    /**
     * The Gw1 group here and the Gw2 group below appear in the same order in init, refresh, rows
     * and commit, so keep these four lists aligned when adding a parameter.
     */
    final void refreshMaxGw1 () {
        final ParameterValue value = basin.getMaxGw1 ();
        final String name = value != null ? value.getUnits () : "";
        final String description = value != null ? value.toString () : "";
        maxGw1Field.setUnits (name);
        maxGw1Units.setValue (description);
    }

    final void refreshPercGw1 () {
        final ParameterValue value = basin.getPercGw1 ();
        final String name = value != null ? value.getUnits () : "";
        final String description = value != null ? value.toString () : "";
        percGw1Field.setUnits (name);
        percGw1Units.setValue (description);
    }

    final void refreshResGw1 () {
        final ParameterValue value = basin.getResGw1 ();
        final String name = value != null ? value.getUnits () : "";
        final String description = value != null ? value.toString () : "";
        resGw1Field.setUnits (name);
        resGw1Units.setValue (description);
    }

    final void refreshMaxGw2 () {
        final ParameterValue value = basin.getMaxGw2 ();
        final String name = value != null ? value.getUnits () : "";
        final String description = value != null ? value.toString () : "";
        maxGw2Field.setUnits (name);
        maxGw2Units.setValue (description);
    }

    final void refreshPercGw2 () {
        final ParameterValue value = basin.getPercGw2 ();
        final String name = value != null ? value.getUnits () : "";
        final String description = value != null ? value.toString () : "";
        percGw2Field.setUnits (name);
        percGw2Units.setValue (description);
    }

    final void refreshResGw2 () {
        final ParameterValue value = basin.getResGw2 ();
        final String name = value != null ? value.getUnits () : "";
        final String description = value != null ? value.toString () : "";
        resGw2Field.setUnits (name);
        resGw2Units.setValue (description);
    }

    /**
     * Concatenates 14 rows of three components, 42 in total, with label, value field and spacer
     * per row. Row k fills indices 3k to 3k+2, so soil takes 0 to 2, gw1 takes 3 to 5 and resGw2
     * takes 39 to 41. List.of throws NullPointerException on a null element, so this must not run
     * before initControls.
     */
    @Override
    public Component[] getComponents () {
        final List<Component> components = new ArrayList<> ();
        components.addAll (List.of (soilRow ()));
        components.addAll (List.of (gw1Row ()));
        components.addAll (List.of (gw2Row ()));
        components.addAll (List.of (maxInfilRow ()));
        components.addAll (List.of (impervRow ()));
        components.addAll (List.of (maxSoilRow ()));
        components.addAll (List.of (tensionRow ()));
        components.addAll (List.of (soilPercRow ()));
        components.addAll (List.of (maxGw1Row ()));
        components.addAll (List.of (percGw1Row ()));
        components.addAll (List.of (resGw1Row ()));
        components.addAll (List.of (maxGw2Row ()));
        components.addAll (List.of (percGw2Row ()));
        components.addAll (List.of (resGw2Row ()));
        return components.toArray (Component[]::new);
    }

    /**
     * Each row method returns a new three-element array whose third slot holds a spacer from
     * FormGridLayout.createSpacer, called again every time.
     */
    private Component[] soilRow () {
        return new Component[]{soilField, soilUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] gw1Row () {
        return new Component[]{gw1Field, gw1Units, FormGridLayout.createSpacer ()};
    }

    private Component[] gw2Row () {
        return new Component[]{gw2Field, gw2Units, FormGridLayout.createSpacer ()};
    }

    private Component[] maxInfilRow () {
        return new Component[]{maxInfilField, maxInfilUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] impervRow () {
        return new Component[]{impervField, impervUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] maxSoilRow () {
        return new Component[]{maxSoilField, maxSoilUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] tensionRow () {
        return new Component[]{tensionField, tensionUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] soilPercRow () {
        return new Component[]{soilPercField, soilPercUnits, FormGridLayout.createSpacer ()};
    }

    private Component[] maxGw1Row () {
        return new Component[]{maxGw1Field, maxGw1Units, FormGridLayout.createSpacer ()};
    }

    private Component[] percGw1Row () {
        return new Component[]{percGw1Field, percGw1Units, FormGridLayout.createSpacer ()};
    }

    private Component[] resGw1Row () {
        return new Component[]{resGw1Field, resGw1Units, FormGridLayout.createSpacer ()};
    }

    private Component[] maxGw2Row () {
        return new Component[]{maxGw2Field, maxGw2Units, FormGridLayout.createSpacer ()};
    }

    private Component[] percGw2Row () {
        return new Component[]{percGw2Field, percGw2Units, FormGridLayout.createSpacer ()};
    }

    private Component[] resGw2Row () {
        return new Component[]{resGw2Field, resGw2Units, FormGridLayout.createSpacer ()};
    }

    /**
     * Commits the fields in init order, passing each setter the raw text. If a setter throws, the
     * parameters after it keep their old model values while the earlier ones are already changed.
     */
    @Override
    public void commit () {
        applySoil ();
        applyGw1 ();
        applyGw2 ();
        applyMaxInfil ();
        applyImperv ();
        applyMaxSoil ();
        applyTension ();
        applySoilPerc ();
        applyMaxGw1 ();
        applyPercGw1 ();
        applyResGw1 ();
        applyMaxGw2 ();
        applyPercGw2 ();
        applyResGw2 ();
    }

    /**
     * getText is passed unchanged, so an empty field sends an empty string to setSoil.
     */
    private void applySoil () {
        final String text = soilUnits.getText ();
        basin.setSoil (text);
    }

    private void applyGw1 () {
        final String text = gw1Units.getText ();
        basin.setGw1 (text);
    }

    private void applyGw2 () {
        final String text = gw2Units.getText ();
        basin.setGw2 (text);
    }

    private void applyMaxInfil () {
        final String text = maxInfilUnits.getText ();
        basin.setMaxInfil (text);
    }

    private void applyImperv () {
        final String text = impervUnits.getText ();
        basin.setImperv (text);
    }

    private void applyMaxSoil () {
        final String text = maxSoilUnits.getText ();
        basin.setMaxSoil (text);
    }

    private void applyTension () {
        final String text = tensionUnits.getText ();
        basin.setTension (text);
    }

    private void applySoilPerc () {
        final String text = soilPercUnits.getText ();
        basin.setSoilPerc (text);
    }

    private void applyMaxGw1 () {
        final String text = maxGw1Units.getText ();
        basin.setMaxGw1 (text);
    }

    private void applyPercGw1 () {
        final String text = percGw1Units.getText ();
        basin.setPercGw1 (text);
    }

    private void applyResGw1 () {
        final String text = resGw1Units.getText ();
        basin.setResGw1 (text);
    }

    /**
     * The Gw2 group is written after the Gw1 group, matching the display order.
     */
    private void applyMaxGw2 () {
        final String text = maxGw2Units.getText ();
        basin.setMaxGw2 (text);
    }

    private void applyPercGw2 () {
        final String text = percGw2Units.getText ();
        basin.setPercGw2 (text);
    }

    /**
     * Final step of commit. Nothing here refreshes the display, so the fields keep the typed text
     * until refresh or a listener call reloads them.
     */
    private void applyResGw2 () {
        final String text = resGw2Units.getText ();
        basin.setResGw2 (text);
    }
}
