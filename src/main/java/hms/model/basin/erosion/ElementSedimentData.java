package hms.model.basin.erosion;

import hms.model.basin.sediment.CohesiveSediment;
import hms.model.basin.sediment.ErosionTransport;
import hms.model.basin.sediment.SedimentSpec;
import hms.model.basin.sediment.WastingTransport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The sediment data of an element: the gradation of its sediment and, for a reach, the methods
 * of its bed's transport capacity, of its cohesive sediment, of its grains' fall velocity and of
 * their hindered settling. Each method starts as none, clear water for the settling.
 */
public class ElementSedimentData extends ElementSedimentSettings implements ErosionTransport, CohesiveSediment, WastingTransport {

    private final ErosionTotals totals = new ErosionTotals();
    private final List<FallVelocityModelListener> listeners = new ArrayList<>();
    private SedimentTransport transport;
    private SedimentTransport cohesive;
    private SettlingVelocityBase settling;

    /**
     * @param element the element the data belong to
     */
    public ElementSedimentData(hms.model.basin.BasinElement element) {
        super(element);
        transport = new SedimentTransport(this);
        cohesive = new SedimentTransport(this);
        settling = SettlingVelocityBase.create(SettlingMethod.CLEAR_WATER, element);
    }

    // ------------------------------------------------------------------ gradation

    /** @return the gradation of the element's sediment, over the basin model's grain classes */
    public ErosionTotals getTotals() {
        if (totals.getProfile() == null) {
            totals.setProfile(getBasin().getSoilProfile());
        }
        return totals;
    }

    /** @return the unit weights of the basin model's soil */
    public SoilDensities getDensities() {
        SedimentSpec spec = getBasin().getSedimentSpec();
        return spec != null ? spec : new SedimentSpec();
    }

    // ------------------------------------------------------------------ methods

    @Override
    public synchronized SedimentTransport getSedimentData() {
        return transport;
    }

    @Override
    public void setTransportMethod(SedimentTransportMethod method) {
        SedimentTransport data;
        synchronized (this) {
            if (transport.getTransportMethod() == method) {
                return;
            }
            transport = create(method);
            data = transport;
        }
        notifyListeners(listener -> listener.onErosionChanged(data));
    }

    /** @return the cohesive method */
    public synchronized SedimentTransport getCohesiveModel() {
        return cohesive;
    }

    @Override
    public SedimentTransport getData() {
        return getCohesiveModel();
    }

    @Override
    public void setCohesiveMethod(SedimentTransportMethod method) {
        SedimentTransport data;
        synchronized (this) {
            if (cohesive.getTransportMethod() == method) {
                return;
            }
            cohesive = create(method);
            data = cohesive;
        }
        notifyListeners(listener -> listener.onCohesiveChanged(data));
    }

    /**
     * @param method a transport or cohesive method
     * @return a new method of that kind, with unset parameters
     */
    private SedimentTransport create(SedimentTransportMethod method) {
        return switch (method) {
            case NONE -> new SedimentTransport(this);
            case LAURSEN_COPELAND -> new LaursenCopelandTransport(this);
            case WILCOCK -> new WilcockTransport(this);
            case YANG -> new YangTransport(this);
            case SDR -> new SdrBasinSediment(this);
            case KRONE_PARTHENAIDES -> new CohesiveTransport(this, getBasin().getUnitSystem());
            case ACKERS_WHITE, ENGELUND_HANSEN, MEYER_PETER_MUELLER, TOFFALETI -> new CapacityTransport(this, method);
        };
    }

    /** @return the fall velocity method; see getType */
    public ComponentType getFallVelocity() {
        return getType();
    }

    /** @param type the fall velocity method; see setType */
    public void setFallVelocity(ComponentType type) {
        setType(type);
    }

    @Override
    protected void typeChanged(ComponentType value) {
        notifyListeners(listener -> listener.onFallVelocityChanged(value));
    }

    @Override
    public synchronized SettlingVelocityBase getHinderedSettling() {
        return settling;
    }

    /** @return the hindered settling; see getHinderedSettling */
    public SettlingVelocityBase getSettlingVelocity() {
        return getHinderedSettling();
    }

    @Override
    public SettlingMethod getHinderedSettlingMethod() {
        return getHinderedSettling().getMethod();
    }

    @Override
    public void setHinderedSettlingMethod(SettlingMethod method) {
        SettlingVelocityBase velocity;
        synchronized (this) {
            if (settling.getMethod() == method) {
                return;
            }
            settling.dispose();
            settling = SettlingVelocityBase.create(method, getBasin());
            velocity = settling;
        }
        notifyListeners(listener -> listener.onWastingChanged(velocity));
    }

    /** @param method the kind of hindered settling; see setHinderedSettlingMethod */
    public void setSettlingMethod(SettlingMethod method) {
        setHinderedSettlingMethod(method);
    }

    // ------------------------------------------------------------------ listeners

    /** @param listener a listener to tell of changes */
    void addListener(FallVelocityModelListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** @param listener a listener no longer told */
    void removeListener(FallVelocityModelListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Tells a copy of the listeners, so they may detach while told. */
    private void notifyListeners(Consumer<FallVelocityModelListener> event) {
        List<FallVelocityModelListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        copy.forEach(event);
    }
}
