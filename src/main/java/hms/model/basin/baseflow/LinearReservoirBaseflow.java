package hms.model.basin.baseflow;

import app.model.basin.loss.GriddedSoilMoistureAccount;
import app.model.basin.loss.SoilMoistureAccount;
import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.TriState;
import hms.model.ModelOption;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.ArrayProperty;
import hms.model.basin.ParameterMap;
import hms.model.basin.PropertyContainer;
import hms.model.basin.Subbasin;
import hms.model.data.ManagedTimeSeries;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The linear reservoir baseflow: up to three groundwater layers, each a series of linear
 * reservoirs. The water the loss method passes below the surface is shared out by the layers'
 * fractions; what no layer takes, and the outflow of interflow layers, goes on to the transform,
 * while the outflow of the other layers is the baseflow. Under a soil moisture account, gridded or
 * not, the layers take none of the excess: the lateral flow of the account's groundwater layers
 * feeds the layers of the same number, routed by the account's groundwater transform. The mesh
 * interflow form is the same method under its own kind.
 */
public class LinearReservoirBaseflow extends Baseflow implements BaseflowElement {

    /** The most layers the method has. */
    private static final int MAX_LAYERS = 3;

    private final BaseflowMethod method;
    private final List<BaseflowLayer> layers = new ArrayList<>();
    /** YES when the initial outflows are given per unit area. */
    private TriState initialMethod = TriState.NO;
    /** The baseflow at the end of the last routed step. */
    private double baseflow;
    /**
     * During a compute under a soil moisture account, the transform that routes the lateral flow
     * of the account's groundwater layers through these layers' reservoirs; null otherwise.
     */
    private SmaGroundwaterTransform groundwater;

    /**
     * @param subbasin the subbasin the baseflow belongs to
     */
    public LinearReservoirBaseflow(Subbasin subbasin) {
        this(subbasin, BaseflowMethod.LINEAR_RESERVOIR);
    }

    /**
     * @param subbasin the subbasin the baseflow belongs to
     * @param method LINEAR_RESERVOIR or MESH_LINEAR_RESERVOIR_INTERFLOW
     */
    public LinearReservoirBaseflow(Subbasin subbasin, BaseflowMethod method) {
        super(subbasin);
        this.method = method;
        layers.add(new BaseflowLayer(1, subbasin.getPrecision()));
    }

    @Override
    public BaseflowMethod getComponentType() {
        return method;
    }

    @Override
    public int getNumberOfLayers() {
        return layers.size();
    }

    @Override
    public BaseflowLayer getLayer(int index) {
        return index >= 1 && index <= layers.size() ? layers.get(index - 1) : null;
    }

    /**
     * @return the layers, the first layer first
     */
    public List<BaseflowLayer> getLayers() {
        return List.copyOf(layers);
    }

    @Override
    public void addLayer(int count) {
        if (layers.size() < Math.min(count, MAX_LAYERS)) {
            layers.add(new BaseflowLayer(layers.size() + 1, getSubbasin().getPrecision()));
            notifyChanged();
        }
    }

    @Override
    public void removeLayer(int count) {
        if (layers.size() > Math.max(count, 1)) {
            layers.remove(layers.size() - 1);
            notifyChanged();
        }
    }

    @Override
    public boolean isFlowPerArea() {
        return initialMethod.matches(TriState.YES);
    }

    @Override
    public void setInitialMethod(TriState mode) {
        if (initialMethod != mode) {
            initialMethod = mode;
            notifyChanged();
        }
    }

    @Override
    public void updateBaseflow(boolean usePreviousRun) {
        // The groundwater transform adds its flow to the direct runoff of the subbasin's transform.
        app.model.basin.loss.LossRateMethod loss = getSubbasin().getLossElement();
        groundwater = (loss instanceof SoilMoistureAccount || loss instanceof GriddedSoilMoistureAccount) && getSubbasin().getTransform() != null
                ? new SmaGroundwaterTransform(getSubbasin()) : null;
        // Every reservoir of a layer starts at the layer's initial outflow; a previous run's
        // outflows, when loaded, are kept instead.
        if (usePreviousRun && hasRecords() && groundwater == null) {
            baseflow = 0.0;
            for (BaseflowLayer layer : layers) {
                if (!layer.isInterflow()) {
                    baseflow += layer.outflow();
                }
            }
            return;
        }
        double area = getSubbasin().getArea().getSiValue().value();
        baseflow = 0.0;
        for (BaseflowLayer layer : layers) {
            ParameterValue start = isFlowPerArea() ? layer.getInitialRate() : layer.getInitialFlow();
            // The initial values are entered, and read from the file, in the model's units.
            start.setUnitSystem(getSubbasin().getUnitSystem());
            double outflow = start.isDefined() ? start.getSiValue().value() * (isFlowPerArea() ? area : 1.0) : 0.0;
            layer.start(outflow);
            if (!layer.isInterflow()) {
                baseflow += outflow;
            }
            if (groundwater != null) {
                // The account's groundwater layer of the same number routes with this layer's
                // reservoirs, from its outflow in cubic metres per second.
                GroundwaterLayer routed = (GroundwaterLayer) groundwater.getOrCreateLayer(layer.getLayer(), LayerType.SMA_GW_RESERVOIR);
                routed.setNumberReservoirs(new HecDouble(layer.getSteps().getValue()));
                routed.setRouteCoefficient(layer.getCoefficient().toHecDouble());
                routed.setInitialBaseflow(new HecDouble(outflow));
            }
        }
        if (groundwater != null) {
            ManagedTimeSeries own = getTimeSeries();
            groundwater.setTimeWindow(own.getStartTime(), own.getEndTime(), own.getInterval());
            groundwater.initialize();
            groundwater.updateBaseflow(false);
            baseflow = groundwater.computeBaseflow(null);
        }
    }

    /**
     * @return true while a soil moisture account's groundwater layers feed the layers, which then
     *         take none of the excess
     */
    public boolean routesGroundwater() {
        return groundwater != null;
    }

    @Override
    public double computeBaseflow(TimeStep ts) {
        return baseflow;
    }

    @Override
    public void routeBaseflow(TimeStep ts) {
        if (groundwater != null) {
            groundwater.routeBaseflow(ts);
            baseflow = groundwater.getTimeSeries().getEndValue(ts);
            getTimeSeries().setEndValue(ts, baseflow);
            return;
        }
        double input = getPrimarySeries().getEndValue(ts);
        int minutes = ts.getIntervalMinutes();
        // The water below the surface is a depth over the step, the layers route flows: 1 mm over
        // 1 km2 is 1000 m3, spread over the step's seconds.
        double toFlow = getSubbasin().getArea().getMetricArea().value() * 1000.0 / (minutes * 60.0);
        // For example, an input of 10 with fractions 0.3 and 0.5 sends 3 and 5 to the layers and
        // 2 straight on to the transform.
        double remainder = input;
        double interflow = 0.0;
        double total = 0.0;
        for (BaseflowLayer layer : layers) {
            double share = input * layer.scaledFraction();
            remainder -= share;
            double outflow = layer.route(share * toFlow, minutes);
            if (layer.isInterflow()) {
                interflow += outflow;
            } else {
                total += outflow;
            }
        }
        baseflow = total;
        getTimeSeries().setEndValue(ts, baseflow);
        getSecondarySeries().setEndValue(ts, Math.max(remainder, 0.0) + interflow / toFlow);
    }

    @Override
    public synchronized void copyStateFrom(Baseflow source) {
        if (source instanceof LinearReservoirBaseflow other) {
            while (layers.size() > other.layers.size()) {
                layers.remove(layers.size() - 1);
            }
            while (layers.size() < other.layers.size()) {
                layers.add(new BaseflowLayer(layers.size() + 1, getSubbasin().getPrecision()));
            }
            for (int i = 0; i < layers.size(); i++) {
                BaseflowLayer to = layers.get(i);
                BaseflowLayer from = other.layers.get(i);
                to.setInterflow(from.isInterflow());
                to.setFactor(from.getFactor());
                List<UncertaintyParameter> src = from.getParameters();
                List<UncertaintyParameter> dst = to.getParameters();
                for (int p = 0; p < src.size(); p++) {
                    dst.get(p).getValue().copyFrom(src.get(p).getValue());
                }
            }
            initialMethod = other.initialMethod;
            notifyChanged();
        }
    }

    @Override
    protected void notifyParameterChanged(Parameter<?> param) {
        super.onParameterChanged(param);
    }

    @Override
    public synchronized void writeState(PrintWriter out) {
        super.writeState(out);
        for (BaseflowLayer layer : layers) {
            out.println("     GW-" + layer.getLayer() + " Layer Type: " + (layer.isInterflow() ? "Interflow" : "Baseflow"));
            for (UncertaintyParameter p : layer.getParameters(isFlowPerArea())) {
                p.printTo(out);
            }
        }
    }

    @Override
    public void saveProperties(PropertyContainer properties) {
        ParameterMap map = getProperties();
        properties.setProperties(map);
        for (BaseflowLayer layer : layers) {
            ArrayProperty outflows = new ArrayProperty("Layer" + layer.getLayer());
            outflows.setValues(new double[] {layer.outflow()});
            map.add(outflows);
        }
    }

    @Override
    public void loadProperties(PropertyContainer properties) {
        ParameterMap map = findProperties(properties);
        if (map == null) {
            return;
        }
        for (BaseflowLayer layer : layers) {
            if (map.get("Layer" + layer.getLayer()) instanceof ArrayProperty array && array.getValues().length > 0) {
                layer.start(array.getValues()[0]);
            }
        }
    }

    @Override
    public int loadRecords(String blockName, List<ParameterLine> lines) {
        setMethod(BaseflowMethod.fromName(blockName));
        boolean same = getCurrentMethod().equals(getComponentType());
        // State lines "GW-1 Outflow: 2.5" restart a layer at that outflow; a block of another
        // method is passed over.
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            line.done = true;
            if (line.key.equalsIgnoreCase("EndBaseflow")) {
                break;
            }
            for (BaseflowLayer layer : layers) {
                if (same && line.key.equalsIgnoreCase("GW-" + layer.getLayer() + "Outflow")) {
                    layer.start(Double.parseDouble(line.value.trim()));
                }
            }
        }
        setLoaded(same);
        return 0;
    }

    @Override
    public void applyRecords(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("end")) {
                break;
            }
            // A record of layer n adds the layers up to n.
            for (int n = 1; n <= MAX_LAYERS; n++) {
                if (line.key.equalsIgnoreCase("GW-" + n + "LayerType")) {
                    addLayers(n);
                    getLayer(n).setInterflow(line.value.trim().equalsIgnoreCase("Interflow"));
                    line.done = true;
                }
            }
            LinearReservoirParameter key = LinearReservoirParameter.fromNoBlanksName(StringUtil.removeBlanks(line.key));
            if (!line.done && key != LinearReservoirParameter.UNDEFINED) {
                int n = Integer.parseInt(key.name().substring(2, 3));
                addLayers(n);
                applyValue(getLayer(n), key, UncertaintyParameter.parseHecDouble(line.value));
                line.done = true;
            }
        }
    }

    /**
     * Adds layers until there are at least n.
     */
    private void addLayers(int n) {
        while (layers.size() < n) {
            addLayer(n);
        }
    }

    /**
     * Sets a layer's parameter; setting an initial value also chooses how initial values are given.
     */
    private int applyValue(BaseflowLayer layer, LinearReservoirParameter key, HecDouble value) {
        String kind = key.name().substring(4);
        if (kind.endsWith("_SF")) {
            // Only the fraction's scale factor acts on the compute; see getFactor.
            if (kind.startsWith("BASEFLOW_FRACTION")) {
                layer.setFactor(value.value());
            }
            return 1;
        }
        if (kind.equals("INITIAL_BASEFLOW")) {
            initialMethod = TriState.NO;
        } else if (kind.equals("INITIAL_FLOW_RATIO")) {
            initialMethod = TriState.YES;
        }
        for (UncertaintyParameter p : layer.getParameters()) {
            if (p.getOption() == key) {
                return setParameter(p, value);
            }
        }
        return 0;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void setScaledValue(HecDouble value) {
        // A total initial flow is shared out by the layers' fractions.
        double total = layers.stream().mapToDouble(BaseflowLayer::scaledFraction).sum();
        for (BaseflowLayer layer : layers) {
            double part = total > 0 ? layer.scaledFraction() / total : 1.0 / layers.size();
            String flow = Double.toString(value.value() * part);
            if (isFlowPerArea()) {
                layer.setInitialRate(Double.toString(value.value() * part / getSubbasin().getArea().value()));
            } else {
                layer.setInitialFlow(flow);
            }
        }
        notifyChanged();
    }

    @Override
    public int applyValue(Parameter<?> param, HecDouble value) {
        if (param.getOption() instanceof LinearReservoirParameter key && key != LinearReservoirParameter.UNDEFINED) {
            BaseflowLayer layer = getLayer(Integer.parseInt(key.name().substring(2, 3)));
            if (layer != null) {
                return applyValue(layer, key, value);
            }
        }
        return 0;
    }

    @Override
    public ParameterValue getValue(Parameter<?> param) {
        for (UncertaintyParameter p : getParameters()) {
            if (p.getOption() == param.getOption()) {
                return new ParameterValue(p.getValue());
            }
        }
        return new ParameterValue();
    }

    @Override
    public ParameterOwner findOwner(UncertaintyParameter param) {
        ModelOption key = param.getOption();
        return key instanceof LinearReservoirParameter && key.getCategory() == BaseflowMethod.LINEAR_RESERVOIR ? this : null;
    }

    @Override
    public List<UncertaintyParameter> getParameters() {
        List<UncertaintyParameter> list = new ArrayList<>();
        for (BaseflowLayer layer : layers) {
            list.addAll(layer.getParameters(isFlowPerArea()));
        }
        return list;
    }

    @Override
    public List<UncertaintyParameter> getRequiredParameters() {
        return getParameters();
    }

    @Override
    public List<Parameter<?>> getParameterDefinitions() {
        return new ArrayList<>(getParameters());
    }

    @Override
    public List<UncertaintyParameter> getInputParameters() {
        return getParameters();
    }

    @Override
    public List<Parameter<?>> getAllParameters() {
        return List.copyOf(getParameters());
    }

    /**
     * Creates a parameter of this method.
     *
     * @param name the parameter's internal name, such as "GW-1 Baseflow Fraction"
     * @param precision the precision
     * @return the parameter
     */
    public static Parameter<?> createParameter(String name, int precision) {
        LinearReservoirParameter key = LinearReservoirParameter.fromNoBlanksName(StringUtil.removeBlanks(name));
        if (key == LinearReservoirParameter.UNDEFINED || key.name().endsWith("_SF")) {
            throw new IllegalArgumentException(name + " is not a valid Linear Reservoir parameter");
        }
        BaseflowLayer layer = new BaseflowLayer(Integer.parseInt(key.name().substring(2, 3)), precision);
        for (UncertaintyParameter p : layer.getParameters()) {
            if (p.getOption() == key) {
                return p;
            }
        }
        throw new IllegalArgumentException(name + " is not a valid Linear Reservoir parameter");
    }
}
