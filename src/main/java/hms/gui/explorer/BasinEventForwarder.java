package hms.gui.explorer;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.project.ElementType;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Relays basin model events to the explorer panel. Every handler catches NullPointerException, so
 * an event that arrives after detach, when explorer is null, is logged instead of being thrown
 * back into the basin model.
 */
class BasinEventForwarder extends BasinModelAdapter {
    private final static Logger logger = Logger.getLogger(BasinEventForwarder.class.getName());

    /**
     * Set to null by detach and never assigned again, so a detached forwarder cannot be pointed at
     * a panel again.
     */
    private ExplorerPanel explorer;

    /**
     * Create a new BasinEventForwarder listening for events from the basin to be forwarded to
     * the explorer panel.
     *
     * @param model    Basin model to be listened to.
     * @param explorer Explorer panel to be notified.
     */
    BasinEventForwarder(final BasinModel model, final ExplorerPanel explorer) {
        super(model);
        this.explorer = explorer;
    }

    /**
     * The name of the basin model listened to, under which the explorer files its nodes.
     *
     * @return the name; a detached forwarder has no model and throws NullPointerException, which
     *     every handler catches
     */
    public String getBasinName() {
        return getModel().getName();
    }

    /**
     * Detach from the BasinModel and release references to the ExplorerPanel.
     */
    @Override
    public void detach() {
        super.detach();
        // Handlers that still run after this find explorer null and end in their caught
        // NullPointerException.
        explorer = null;
    }

    /**
     * Forward to the explorer a notification that the basin's elements changed: the model reports
     * a new element only this way, so each element not yet shown gets its node.
     */
    @Override
    public void elementsChanged() {
        try {
            final String basinName = getBasinName();
            for (final BasinElement element : getModel().getElementList()) {
                explorer.addElementNode(basinName, element.getName());
            }
        } catch (final NullPointerException e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that an element has been added to the basin.
     *
     * @param element Element that has been added.
     */
    @Override
    public void elementAdded(final BasinElement element) {
        try {
            final String basinName = getBasinName();
            // Every element first gets a generic element node. Reservoirs and subbasins then also
            // get a node of their own kind, and other types have only the generic node.
            explorer.addElementNode(basinName, element.getName());

            final ElementType elementType = element.getElementType();
            // A null element type throws here and is caught with the other failures.
            switch (elementType) {
                case RESERVOIR:
                    explorer.addReservoirNode(basinName, element.getName());
                    break;
                case SUBBASIN:
                    explorer.addSubbasinNode(basinName, element.getName());
                    break;
                default:
                    break;
            }
        } catch (final NullPointerException e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that an element has been deleted from the basin.
     *
     * @param element Element that has been deleted.
     */
    @Override
    public void elementDeleted(final BasinElement element) {
        try {
            final String basinName = getBasinName();
            // The generic element node is removed for every element type before the type-specific
            // handling below.
            explorer.removeElementNode(basinName, element.getName());

            final ElementType elementType = element.getElementType();
            // Types other than reservoir and subbasin return early. Reservoirs break instead of
            // returning, so they also reach removeSubbasinNode below, just as subbasins do.
            switch (elementType) {
                case RESERVOIR:
                    explorer.removeReservoirNode(basinName, element.getName());
                    break;
                case SUBBASIN:
                    break;
                default:
                    return;
            }
            // Reached only for RESERVOIR and SUBBASIN.
            explorer.removeSubbasinNode(basinName, element.getName());
        } catch (final NullPointerException e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the basin has been renamed.
     *
     * @param oldName          Basin's old name.
     * @param currentBasinName Basin's new name.
     */
    @Override
    public void basinRenamed(final String oldName, final String currentBasinName) {
        try {
            final String basinName = getBasinName();
            // Renames are queued on the Swing event thread instead of calling the panel directly.
            // The basin name is read now, on the calling thread, and passed into the task.
            SwingUtilities.invokeLater(new RenameBasinNodeTask(basinName, oldName, currentBasinName));
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that an element has been renamed.
     *
     * @param element Element that has been renamed.
     */
    @Override
    public void elementRenamed(final BasinElement element) {
        try {
            final String basinName = getBasinName();
            // The current name comes before the previous name. Because the rename is applied later
            // on the event thread, both names are captured when the event arrives.
            SwingUtilities.invokeLater(new RenameElementNodeTask(basinName, element.getName(), element.getPreviousName()));
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that an element has been disconnected from the basin.
     *
     * @param element Element that has been disconnected.
     */
    @Override
    public void elementDisconnected(final BasinElement element) {
        try {
            explorer.elementDisconnected(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            // Logged at FINE, unlike most handlers here, so a late disconnect after detach
            // produces no output at the default logging level.
            logger.log(Level.FINE, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that an element has been connected to the basin.
     *
     * @param element Element that has been connected.
     */
    @Override
    public void elementConnected(final BasinElement element) {
        try {
            // After the connection is recorded, the subbasin node is removed and then added again,
            // in that order, for connected subbasins only.
            explorer.elementConnected(getBasinName(), element.getName());
            if (element.getElementType() == ElementType.SUBBASIN) {
                explorer.removeSubbasinNode(getBasinName(), element.getName());
                explorer.addSubbasinNode(getBasinName(), element.getName());
            }
        } catch (final NullPointerException e) {
            logger.log(Level.FINE, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the element's initial conditions has changed.
     *
     * @param element Element whose initial conditions has changed.
     */
    @Override
    public void initialConditionsChanged(final BasinElement element) {
        try {
            explorer.initialConditionsChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the element's graph has changed.
     *
     * @param element Element whose graph has changed.
     */
    @Override
    public void graphChanged(final BasinElement element) {
        try {
            explorer.graphChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the element's parameters have changed.
     *
     * @param element Element whose parameters have changed.
     */
    @Override
    public void parametersChanged(final BasinElement element) {
        try {
            explorer.parametersChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the element's transform has changed.
     *
     * @param element Element whose transform has changed.
     */
    @Override
    public void transformChanged(final BasinElement element) {
        try {
            explorer.transformChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the bypass subbasin has changed.
     *
     * @param element Element that has a new bypass subbasin.
     */
    @Override
    public void bypassChanged(final BasinElement element) {
        try {
            explorer.bypassChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the element's loss method has changed.
     *
     * @param element Element whose loss method has changed.
     */
    @Override
    public void lossMethodChanged(final BasinElement element) {
        try {
            explorer.lossMethodChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the element's loss grid has changed.
     *
     * @param element Element whose loss grid has changed.
     */
    @Override
    public void lossGridChanged(final BasinElement element) {
        try {
            explorer.lossGridChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the element's assignment to a lossgrid entry
     * has changed.
     *
     * @param element Element whose loss grid assignment has changed.
     */
    @Override
    public void lossGridAssignmentChanged(final BasinElement element) {
        try {
            explorer.lossGridAssignmentChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the element's transform method has changed.
     *
     * @param element Element whose transform method grid has changed.
     */
    @Override
    public void transformMethodChanged(final BasinElement element) {
        try {
            explorer.transformMethodChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the element's directly connected impervious area has changed.
     *
     * @param element Element that has had a directly connected impervious area change.
     */
    @Override
    public void imperviousAreaChanged(final BasinElement element) {
        try {
            explorer.imperviousAreaChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the element's loss enabled state has changed.
     *
     * @param element Element whose loss enabled state has changed.
     */
    @Override
    public void lossEnabledChanged(final BasinElement element) {
        try {
            explorer.lossEnabledChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer the same loss notification as {@link #lossEnabledChanged}.
     *
     * @param element Element that has been updated.
     */
    @Override
    public void lossUpdated(final BasinElement element) {
        // Reuses lossEnabledChanged, so the panel cannot tell an update apart from an enable or
        // disable.
        try {
            explorer.lossEnabledChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the element's precip assignment has been changed.
     *
     * @param element Element whose precip assignment has been changed.
     */
    @Override
    public void precipAssignmentChanged(final BasinElement element) {
        try {
            explorer.precipAssignmentChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the element's snowmelt assignment has been changed.
     *
     * @param element Element whose snowmelt assignment has been changed.
     */
    @Override
    public void snowmeltAssignmentChanged(final BasinElement element) {
        try {
            explorer.snowmeltAssignmentChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the element's shading assignment has been changed.
     *
     * @param element Element whose shading assignment has been changed.
     */
    @Override
    public void shadingAssignmentChanged(final BasinElement element) {
        try {
            explorer.shadingAssignmentChanged(getBasinName(), element.getName());
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Forward to the explorer a notification that the basin's shed accounting parameter has changed.
     *
     * @param track Track shed states of its elements.
     */
    @Override
    public void shedAccountingChanged(final boolean track) {
        try {
            // The only handler that takes no element. It passes the basin name and the flag.
            explorer.shedAccountingChanged(getBasinName(), track);
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
}
