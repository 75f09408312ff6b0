package hms.model.basin;

import java.util.HashMap;
import java.util.Map;

/**
 * The rates one computational part of a subbasin contributes in a step, with the area and weight
 * they are averaged by. Rates not given are zero.
 */
public class BasinRate {

    private final double area;
    private final double weight;
    private final Map<String, Double> values = new HashMap<>();
    private final Map<Integer, FluxComponents> layerFlux = new HashMap<>();

    /**
     * @param area the area of the part
     * @param weight the part's share of the subbasin
     */
    public BasinRate(double area, double weight) {
        this.area = area;
        this.weight = weight;
    }

    /**
     * Sets a rate by its name, such as "Infiltration".
     *
     * @return this rate
     */
    public BasinRate set(String name, double value) {
        values.put(name, value);
        return this;
    }

    /**
     * Sets the flux out of a layer.
     *
     * @return this rate
     */
    public BasinRate setLayerFlux(int layer, FluxComponents flux) {
        layerFlux.put(layer, flux);
        return this;
    }

    private double get(String name) {
        return values.getOrDefault(name, 0.0);
    }

    /** @return the area of the part */
    public double getArea() { return area; }
    /** @return the part's share of the subbasin */
    public double getWeight() { return weight; }
    /** @return the factor the part is weighted by: its share */
    public double getFactor() { return weight; }
    /** @return the rate */
    public double getValue() { return get("Value"); }
    /** @return the rate */
    public double getRate() { return get("Rate"); }
    /** @return the demand */
    public double getDemand() { return get("Demand"); }
    /** @return the evaporation */
    public double getEvaporation() { return get("Evaporation"); }
    /** @return the first value */
    public double getFirstValue() { return get("FirstValue"); }
    /** @return the second value */
    public double getSecondValue() { return get("SecondValue"); }
    /** @return the flux */
    public double getFlux() { return get("Flux"); }
    /** @return the infiltration */
    public double getInfiltration() { return get("Infiltration"); }
    /** @return the inflow */
    public double getInflow() { return get("Inflow"); }
    /** @return the outflow */
    public double getOutflow() { return get("Outflow"); }
    /** @return the load */
    public double getLoad() { return get("Load"); }
    /** @return the loss */
    public double getLoss() { return get("Loss"); }
    /** @return the percolation */
    public double getPercolation() { return get("Percolation"); }
    /** @return the seepage */
    public double getSeepage() { return get("Seepage"); }
    /** @return the primary value */
    public double getPrimaryValue() { return get("PrimaryValue"); }
    /** @return the secondary value, or the lowest float when missing */
    public double getSecondaryValue() { return values.getOrDefault("SecondaryValue", (double) -Float.MAX_VALUE); }
    /** @return the water content of a layer */
    public double getLayerContent(int layer) { return get("LayerContent" + layer); }
    /** @return the wetted depth of a layer */
    public double getLayerDepth(int layer) { return get("LayerDepth" + layer); }
    /** @return the flux out of a layer */
    public FluxComponents getLayerFlux(int layer) { return layerFlux.getOrDefault(layer, new FluxComponents()); }
}
