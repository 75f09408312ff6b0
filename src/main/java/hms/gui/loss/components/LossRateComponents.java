/*
 * Base for the per-method loss rate editors. It carries property change support so a host panel
 * can listen, maps reload onto refresh, and offers a factory that picks the editor matching a loss
 * rate's runtime type. Subclasses supply refresh, commit, dispose and getComponents, and call
 * fireRefresh when their set of rows changes.
 */
package hms.gui.loss.components;

import hms.gui.Disposable;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.gui.basin.Saveable;
import app.model.basin.loss.LossRateMethod;
import app.model.basin.loss.DeficitConstantMethod;
import hms.model.basin.loss.ConstantRateModel;
import app.model.basin.loss.GriddedDeficitConstantMethod;
import app.model.basin.loss.GreenAmptMethod;
import hms.model.basin.loss.SmithParlangeLoss;
import app.model.basin.loss.GriddedSoilMoistureAccount;
import app.model.basin.loss.LinearDeficitConstant;
import app.model.basin.loss.SoilMoistureAccount;
import app.model.basin.loss.LayeredGreenAmptMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public abstract class LossRateComponents implements Saveable, PropertyChangeSource, Reloadable, Disposable {

    private static final Logger logger = Logger.getLogger(LossRateComponents.class.getName());

    /**
     * Events fired through this support name this editor as their source.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Writes the edited rows to the loss rate.
     */
    public abstract void commit();

    /**
     * Reloading drops unapplied edits by refreshing the rows from the loss rate.
     */
    @Override
    public void reload() {
        refresh();
    }

    /**
     * With old and new values both null, PropertyChangeSupport still delivers the event, since it
     * suppresses only events whose old and new values are equal and non-null; listeners should
     * treat "Refresh" as a signal that carries no data.
     */
    void fireRefresh() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    /**
     * The checks run top to bottom and the first match wins, so a loss rate whose type matches
     * more than one check gets the editor of the earliest one. A new type must go ahead of any
     * check for one of its supertypes. A null argument matches nothing; like an unknown type, it
     * logs the warning and returns null, so callers must handle null.
     */
    public static LossRateComponents create(LossRateMethod lossRate) {

        if (lossRate instanceof LinearDeficitConstant linDC) {
            return new LinearDCComponents(linDC);
        }
        if (lossRate instanceof GriddedDeficitConstantMethod defModel) {
            return new DeficitModelComponents(defModel);
        }
        if (lossRate instanceof LayeredGreenAmptMethod soilStorage) {
            return new SoilStorageComponents(soilStorage);
        }
        if (lossRate instanceof GriddedSoilMoistureAccount gridSoilMoist) {
            return new GriddedSoilMoistureComponents(gridSoilMoist);
        }
        if (lossRate instanceof GreenAmptMethod greenAmpt) {
            return new InfiltrationPanel(greenAmpt);
        }
        if (lossRate instanceof ConstantRateModel constRate) {
            return new ConstantRateComponents(constRate);
        }
        if (lossRate instanceof SoilMoistureAccount sma) {
            return new LsmPanel(sma);
        }
        if (lossRate instanceof DeficitConstantMethod loss) {
            return new BasinLossPanel(loss);
        }
        if (lossRate instanceof SmithParlangeLoss greenAmpt) {
            return new GreenAmptComponents(greenAmpt);
        }

        logger.warning("LossRateComponents is not supported for this Loss Rate");
        return null;
    }

}
