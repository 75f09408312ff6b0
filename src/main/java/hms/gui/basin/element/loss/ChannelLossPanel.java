/*
 * Base for the editors of each channel loss method. createPanel picks the concrete editor from the
 * runtime type of a loss. Each editor supplies its rows through getComponents, writes its fields
 * to the model in apply and rereads the model in reload. Property change listeners are held in a
 * PropertyChangeSupport whose source is the editor itself.
 */
package hms.gui.basin.element.loss;

import hms.gui.Disposable;
import hms.gui.basin.Applyable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.PropertyChangeSource;
import hms.gui.basin.Reloadable;
import hms.model.basin.channelloss.ChannelLoss;
import hms.model.basin.channelloss.ConstantChannelLoss;
import hms.model.basin.channelloss.PercolationChannelLoss;
import hms.model.basin.channelloss.DeficitConstantChannelLoss;
import hms.model.basin.channelloss.GreenAmptChannelLoss;
import hms.model.basin.channelloss.NoChannelLoss;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public abstract class ChannelLossPanel implements ComponentEditor, Applyable, PropertyChangeSource, Reloadable, Disposable {

    private final static Logger logger = Logger.getLogger(ChannelLossPanel.class.getName());

    private final PropertyChangeSupport changeSupport;

    protected ChannelLossPanel() {
        changeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Branches are tested in order and the first match wins. A null loss, or a type not listed,
     * matches no branch, so a warning is logged and null is returned; callers must allow for that.
     */
    public static ChannelLossPanel createPanel(ChannelLoss loss) {
        if (loss instanceof ConstantChannelLoss constantLoss) {
            return new HccLossPanel(constantLoss);
        } else if (loss instanceof DeficitConstantChannelLoss deficitLoss) {
            return new HdcLossPanel(deficitLoss);
        } else if (loss instanceof GreenAmptChannelLoss greenAmptLoss) {
            return new HgaLossPanel(greenAmptLoss);
        } else if (loss instanceof PercolationChannelLoss percolationLoss) {
            return new PercolationLossPanel(percolationLoss);
        } else if (loss instanceof NoChannelLoss) {
            return new EmptyLossPanel();
        }
        logger.warning("ChannelLossComponents is not supported for this Channel Loss method");
        return null;
    }
}
