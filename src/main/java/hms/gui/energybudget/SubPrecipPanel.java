/*
 * Adds one SubPrecipIndex row for an EnergyBudgetSubbasin in front of the rows of the
 * EnergyBudgetBasePanel it extends. Each overridden operation handles this row and also delegates
 * to the superclass. SubPrecipListener, created in the constructor, calls refreshSubPrecip
 * whenever the model reports a change to that value.
 */
package hms.gui.energybudget;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.snow.SnowElementObserver;
import hms.model.basin.snow.EnergyBudgetSubbasin;
import hms.model.basin.snow.EnergyBudgetSubbasinListener;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SubPrecipPanel extends EnergyBudgetBasePanel {
    private final EnergyBudgetSubbasin basin;

    private final EnergyBudgetSubbasinListener listener;

    private FormLabel subPrecipField;
    private ValueField subPrecipUnits;

    /**
     * The superclass constructor runs before basin and the controls are assigned, so anything it
     * calls that reaches refreshSubPrecip would find them null.
     */
    public SubPrecipPanel (final EnergyBudgetSubbasin model) {
        super (model);
        basin = model;
        listener = createListener ();
        initControls ();
    }

    private EnergyBudgetSubbasinListener createListener () {
        return new SubPrecipListener (this, basin);
    }

    @Override
    public void dispose () {
        // This panel's own listener is unregistered before super.dispose, which is the reverse of
        // the construction order.
        Optional.ofNullable (listener).ifPresent (SnowElementObserver::unregister);
        super.dispose ();
    }

    private void initControls () {
        initSubPrecip ();
    }

    private void initSubPrecip () {
        subPrecipField = new FormLabel (Messages.getString ("EnergyBudget_SubPrecipIndex_L"));
        subPrecipField.setToolTipText (Messages.getString ("EnergyBudget_SubPrecipIndex_TT"));
        subPrecipUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshSubPrecip ();
    }

    /**
     * The base rows are refreshed first, then this row.
     */
    @Override
    public void refresh () {
        super.refresh ();
        refreshSubPrecip ();
    }

    final void refreshSubPrecip () {
        final ParameterValue value = basin.getSubPrecipIndex ();
        final String name = Optional.ofNullable (value).map (ParameterValue::getUnits).orElse ("");
        final String description = Optional.ofNullable (value).map (ParameterValue::toString).orElse ("");
        subPrecipField.setUnits (name);
        subPrecipUnits.setValue (description);
    }

    /**
     * The SubPrecipIndex row comes first, so it occupies indices 0 to 2 of the result, ahead of
     * every base component.
     */
    @Override
    public Component[] getComponents () {
        final List<Component> components = new ArrayList<> ();
        components.addAll (List.of (subPrecipRow ()));
        components.addAll (List.of (super.getComponents ()));
        return components.toArray (Component[]::new);
    }

    private Component[] subPrecipRow () {
        return new Component[]{subPrecipField, subPrecipUnits, FormGridLayout.createSpacer ()};
    }

    /**
     * This field is written before the base fields; if its setter throws, super.apply is never
     * reached.
     */
    @Override
    public void apply () {
        applySubPrecip ();
        super.apply ();
    }

    private void applySubPrecip () {
        final String text = subPrecipUnits.getText ();
        basin.setSubPrecipIndex (text);
    }
}
