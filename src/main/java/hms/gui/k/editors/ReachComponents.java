/*
 * Bundles the editing views for one reach's sediment routing: one view chosen by routing method
 * plus five common views, each stored under its class. A static cache keeps at most one instance
 * per reach, created on first request. Property changes from every view are fired again through a
 * shared PropertyChangeSupport under names prefixed with the view's class. ReachBasinModel adds
 * reach name changes to the same stream. dispose removes the listeners, disposes the views,
 * detaches the name listener and drops the cache entry, in that order.
 */
package hms.gui.k.editors;

import hms.gui.Disposable;
import hms.gui.element.ElementView;
import hms.gui.element.ParameterSettable;
import hms.model.ElementListener;
import hms.model.basin.ReachElement;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.identifier.ReachKeys;
import hms.model.basin.erosion.SedimentRouting;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReachComponents
        implements Disposable, ElementView, ParameterSettable {

    /**
     * Keyed by reach; an entry stays until dispose removes it.
     */
    private static final ConcurrentHashMap<ReachElement, ReachComponents>
        INSTANCES =
        new ConcurrentHashMap<>();
    private static final Logger LOGGER =
        Logger.getLogger(ReachComponents.class.getName());
    /**
     * Package-visible so ReachBasinModel can fire name changes through it; listeners added through
     * addPropertyListener hear both view events and name events.
     */
    final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Class objects are unique, so lookup by identity works. There is one view per class, and a
     * second put for the same class replaces the first.
     */
    private final Map<Class<? extends ElementView>, ElementView> components =
        new IdentityHashMap<>();

    /**
     * Keeps the exact listener attached to each view so dispose can remove it; keys compare by
     * reference.
     */
    private final Map<ElementView, PropertyChangeListener> listeners =
        new IdentityHashMap<>();

    private final ReachElement basin;
    private ElementListener model;

    public static ReachComponents getInstance(final SedimentRouting source) {
        ReachElement s = source.getOwner()
                               .getReach();
        // Once a reach is cached, later calls return that instance and the new source is not used.
        return INSTANCES.computeIfAbsent(
            s,
            s1 -> new ReachComponents(source));
    }

    private ReachComponents(final SedimentRouting source) {
        // basin must be set before createModel, which passes it to ReachBasinModel.
        this.basin = source.getOwner()
                           .getReach();
        createComponents(source);
        createModel();
    }

    private void createComponents(final SedimentRouting source) {
        createTypeComponent(source);
        createCommonComponents(source);
    }

    private void createTypeComponent(final SedimentRouting source) {
        // SWAT, NONE and UNSPECIFIED share SwatTable; any other method adds no method-specific
        // view.
        switch (source.getType()) {
            case MUSKINGUM:
                putComponent(
                    MuskingumSedimentEntity.class,
                    new MuskingumSedimentEntity(source));
                break;
            case LINEAR_RESERVOIR:
                putComponent(
                    SoilRetentionModel.class,
                    new SoilRetentionModel(source));
                break;
            case FISCHER:
                putComponent(
                    SedimentGrainEditor.class,
                    new SedimentGrainEditor(source));
                break;
            case SWAT:
            case NONE:
            case UNSPECIFIED:
                putComponent(SwatTable.class, new SwatTable(source));
                break;
            default:
                break;
        }
    }

    private void createCommonComponents(final SedimentRouting source) {
        putComponent(
            SedimentMethodItem.class,
            new SedimentMethodItem(source));
        putComponent(
            KroneSedimentModel.class,
            new KroneSedimentModel(source));
        putComponent(
            FallVelocityEntry.class,
            new FallVelocityEntry(source));
        putComponent(
            HinderedSettlingMethodEntity.class,
            new HinderedSettlingMethodEntity(source));
        putComponent(
            DefaultReachSediment.class,
            new DefaultReachSediment(source));
    }

    private void createModel() {
        this.model = new ReachBasinModel(this, basin);
    }

    private <T extends ElementView> void putComponent(
            final Class<T> type, final T component) {
        components.put(type, component);
        attachListener(component);
    }

    /**
     * Returns null when no view of that class was created, such as MuskingumSedimentEntity on a
     * FISCHER reach.
     */
    public <T extends ElementView> T getComponent(final Class<T> type) {
        return (T) components.get(type);
    }

    private void attachListener(final ElementView component) {
        // The lambda captures the component so the new event name says which view changed.
        // PropertyChangeSupport drops the event when the old and new values are equal and
        // non-null.
        final PropertyChangeListener listener = event -> {
            final String name = eventName(component, event.getPropertyName());
            this.changeSupport.firePropertyChange(
                name,
                event.getOldValue(),
                event.getNewValue());
        };
        component.addPropertyListener(listener);
        this.listeners.put(component, listener);
    }

    private static String eventName(
            final ElementView component, final String propertyName) {
        String simpleName = component.getClass()
                                     .getSimpleName();
        // For FallVelocityEntry and property "value" this gives "FallVelocityEntry.value"; a null
        // or empty property name gives just "FallVelocityEntry".
        return (propertyName == null) || propertyName.isEmpty()
               ? simpleName
               : simpleName + "." + propertyName;
    }

    @Override
    public String getName() {
        return this.basin.getName();
    }

    @Override
    public ElementIdentifier getModel() {
        // Built from the reach's current name on each call, so the key follows renames.
        return ReachKeys.forName(this.basin.getName());
    }

    @Override
    public void setParameter(
            final String parameterName, final String parameterValue) {
        boolean configured = false;
        // Every settable view is offered the parameter, even after one has accepted it; an
        // IllegalArgumentException means that view did not take it.
        for (ElementView component : this.components.values()) {
            if (component instanceof ParameterSettable) {
                ParameterSettable settable = (ParameterSettable) component;
                try {
                    settable.setParameter(parameterName, parameterValue);
                    configured = true;
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        // The warning is logged only when no view accepted the parameter, which includes the case
        // where no view is settable.
        if (!configured) {
            String message =
                "Unknown parameter for reach '" +
                    getName() +
                    "': " +
                    parameterName +
                    " (value: " +
                    parameterValue +
                    ")";
            LOGGER.log(Level.WARNING, message);
        }
    }

    @Override
    public void compute() {
        // Views compute in the map's iteration order, which an IdentityHashMap does not fix.
        this.components.values()
                       .forEach(ElementView::compute);
    }

    @Override
    public void addPropertyListener(final PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyListener(final PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void dispose() {
        // Listeners are removed first, so events fired while views are disposed no longer reach
        // this object's listeners.
        releaseListeners();
        disposeComponents();
        releaseModel();
        removeFromCache();
    }

    private void releaseListeners() {
        this.listeners.forEach(ElementView::removePropertyListener);
        this.listeners.clear();
    }

    private void disposeComponents() {
        this.components.values()
                       .stream()
                       .filter(Disposable.class::isInstance)
                       .map(Disposable.class::cast)
                       .forEach(Disposable::dispose);
        // Views that are not Disposable are only dropped from the map.
        this.components.clear();
    }

    private void releaseModel() {
        if (this.model != null) {
            this.model.detach();
        }
    }

    private void removeFromCache() {
        // The two-argument remove deletes the entry only if it still maps to this instance, so a
        // newer instance for the same reach stays cached.
        INSTANCES.remove(this.basin, this);
    }

}
