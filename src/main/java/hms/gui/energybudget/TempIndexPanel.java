/*
 * Mirrors SubPrecipPanel for a TempIndexSubbasin: one SubPrecipIndex row placed before the rows of
 * TempIndexBasePanel. refresh delegates to the superclass first and then reloads the row, while
 * apply and dispose handle their own part before delegating. TempIndexListener calls
 * refreshSubPrecip whenever the model reports onSubPrecipChanged, ignoring the value it receives.
 */
package hms.gui.energybudget;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.widgets.FormGridLayout;
import hms.gui.widgets.FormLabel;
import hms.gui.widgets.ValueField;
import hms.model.basin.snow.SnowElementObserver;
import hms.model.basin.snow.TempIndexSubbasin;
import hms.model.basin.snow.TempIndexSubbasinListener;
import hms.model.data.TextSize;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TempIndexPanel extends TempIndexBasePanel {
    private final TempIndexSubbasin basin;

    private final TempIndexSubbasinListener listener;

    private FormLabel tempField;
    private ValueField tempUnits;

    /**
     * basin must be set before createPresenter, which passes it to the listener, and before
     * initComponents, whose refresh reads it.
     */
    public TempIndexPanel (final TempIndexSubbasin model) {
        super (model);
        basin = model;
        listener = createPresenter ();
        initComponents ();
    }

    /**
     * Whatever its name, this method builds the TempIndexListener bound to this panel and model,
     * which dispose later unregisters.
     */
    private TempIndexSubbasinListener createPresenter () {
        return new TempIndexListener (this, basin);
    }

    @Override
    public void dispose () {
        Optional.ofNullable (listener).ifPresent (SnowElementObserver::unregister);
        super.dispose ();
    }

    private void initComponents () {
        initSubPrecip ();
    }

    private void initSubPrecip () {
        tempField = new FormLabel (Messages.getString ("TempIndex_SubPrecipIndex_L"));
        tempField.setToolTipText (Messages.getString ("TempIndex_SubPrecipIndex_TT"));
        tempUnits = new ValueField (TextSize.DEFAULT.getFormat ());
        refreshSubPrecip ();
    }

    @Override
    public void refresh () {
        super.refresh ();
        refreshSubPrecip ();
    }

    /**
     * A null value from getSubPrecipIndex leaves both the label units and the field empty;
     * otherwise the label takes getUnits() and the field takes toString().
     */
    final void refreshSubPrecip () {
        final ParameterValue value = basin.getSubPrecipIndex ();
        final String name = Optional.ofNullable (value).map (ParameterValue::getUnits).orElse ("");
        final String description = Optional.ofNullable (value).map (ParameterValue::toString).orElse ("");
        tempField.setUnits (name);
        tempUnits.setValue (description);
    }

    @Override
    public Component[] getComponents () {
        final List<Component> components = new ArrayList<> ();
        components.addAll (List.of (subPrecipRow ()));
        components.addAll (List.of (super.getComponents ()));
        return components.toArray (Component[]::new);
    }

    /**
     * The row is label, value field and spacer, and getComponents places it ahead of the base
     * rows.
     */
    private Component[] subPrecipRow () {
        return new Component[]{tempField, tempUnits, FormGridLayout.createSpacer ()};
    }

    /**
     * The row's text goes to setSubPrecipIndex before the base panel applies its own fields.
     */
    @Override
    public void apply () {
        applySubPrecip ();
        super.apply ();
    }

    private void applySubPrecip () {
        final String text = tempUnits.getText ();
        basin.setSubPrecipIndex (text);
    }
}
