package hms.gui.energybudget;

import hms.gui.Disposable;
import hms.gui.basin.Applyable;

import java.awt.Component;

/**
 * Base of the editors of one elevation band of an energy budget snow method: a host lays out the
 * band's rows, applies them and disposes the editor when it closes.
 */
public abstract class EnergyBandBasePanel implements Applyable, Disposable {

    /**
     * @return the cells of the band's rows, in order
     */
    public abstract Component[] getComponents ();
}
