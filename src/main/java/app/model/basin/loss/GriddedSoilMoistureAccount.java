package app.model.basin.loss;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.geo.grid.GeoContext;
import hms.model.ModelOption;
import hms.model.UncertaintyParameter;
import hms.model.basin.SubbasinCell;
import hms.model.basin.SourceType;
import hms.model.basin.Subbasin;
import hms.model.basin.source.SourceRegistry;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

/**
 * The gridded soil moisture accounting loss method: the soil and groundwater layers of each grid
 * cell of the subbasin, their capacities and rates given by grids, over a canopy and a surface
 * the method gives for all cells. The values no grid gives, and the initial storages unless grids
 * of them are named, are those of the base account, a soil moisture account. Each cell computes as
 * the soil moisture account with its own values; without cells the subbasin is one cell, with the
 * values of the grids over its area. The means of the cells' flows are the method's series, the
 * lateral flows of the groundwater layers among them, which the baseflow takes.
 */
public class GriddedSoilMoistureAccount extends LossRateMethod {

    /** The gridded capacities and rates of the soil and the groundwater layers. */
    private static final List<SmaParameter> GRIDDED = List.of(SmaParameter.SOIL_STORAGE_CAPACITY,
            SmaParameter.SOIL_INFILTRATION_RATE, SmaParameter.SOIL_TENSION_CAPACITY, SmaParameter.SOIL_PERC_RATE,
            SmaParameter.GW1_STORAGE_CAPACITY, SmaParameter.GW1_ROUTE_COEFF, SmaParameter.GW1_PERC_RATE,
            SmaParameter.GW2_STORAGE_CAPACITY, SmaParameter.GW2_ROUTE_COEFF, SmaParameter.GW2_PERC_RATE);

    /** The initial storages, which grids of states may give. */
    private static final List<GriddedSmaParameter> INITIAL = List.of(GriddedSmaParameter.SOIL_INITIAL_STORAGE,
            GriddedSmaParameter.GW1_INITIAL_STORAGE, GriddedSmaParameter.GW2_INITIAL_STORAGE);

    /** The account whose values the cells take where no grid gives them. */
    final SoilMoistureAccount baseAccount;

    private HecDouble initialCanopy = new HecDouble(0.0, 2);
    private HecDouble initialSurface = new HecDouble(0.0, 2);
    private HecDouble canopyStorage = new HecDouble(0.0, 2);
    private HecDouble surfaceStorage = new HecDouble(0.0, 2);
    private int canopyUptake;
    private int surfaceOverflow = 1;
    private boolean surfaceLayer = true;
    private int groundwaterLayers = 2;

    private LossSeries inflowSeries;
    private LossSeries outflowSeries;
    private LossSeries evaporationSeries;
    private LossSeries gw1Series;
    private LossSeries gw1ExtraSeries;
    private LossSeries gw1OtherSeries;
    private LossSeries gw2Series;
    private LossSeries gw2ExtraSeries;
    private LossSeries gw2OtherSeries;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public GriddedSoilMoistureAccount(Subbasin subbasin) {
        super(subbasin);
        baseAccount = new SoilMoistureAccount(subbasin);
        percentImpervious = baseAccount.getCommonParameter();
        defineSources(GRIDDED);
        defineSources(INITIAL, SourceType.NONE);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public GriddedSoilMoistureAccount(GriddedSoilMoistureAccount source, Subbasin subbasin) {
        super(source, subbasin);
        baseAccount = new SoilMoistureAccount(source.baseAccount, subbasin);
        percentImpervious = baseAccount.getCommonParameter();
        copySources(source);
        copySettings(source);
    }

    private void copySettings(GriddedSoilMoistureAccount source) {
        initialCanopy = new HecDouble(source.initialCanopy);
        initialSurface = new HecDouble(source.initialSurface);
        canopyStorage = new HecDouble(source.canopyStorage);
        surfaceStorage = new HecDouble(source.surfaceStorage);
        canopyUptake = source.canopyUptake;
        surfaceOverflow = source.surfaceOverflow;
        surfaceLayer = source.surfaceLayer;
        groundwaterLayers = source.groundwaterLayers;
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT;
    }

    // ------------------------------------------------------------------ sources

    /** @return where the soil capacities come from */
    public SourceType getSoilCapacityType() { return getSourceType(SmaParameter.SOIL_STORAGE_CAPACITY); }
    /** @return the grid of the soil capacity */
    public String getSoilCapacityGrid() { return getGridName(SmaParameter.SOIL_STORAGE_CAPACITY); }
    /** @return where the soil infiltration rates come from */
    public SourceType getSoilInfiltrationRateType() { return getSourceType(SmaParameter.SOIL_INFILTRATION_RATE); }
    /** @return the grid of the soil infiltration rate */
    public String getSoilInfiltrationRateGrid() { return getGridName(SmaParameter.SOIL_INFILTRATION_RATE); }
    /** @return where the tension zone capacities come from */
    public SourceType getTensionZoneCapacityType() { return getSourceType(SmaParameter.SOIL_TENSION_CAPACITY); }
    /** @return the grid of the tension zone capacity */
    public String getTensionZoneCapacityGrid() { return getGridName(SmaParameter.SOIL_TENSION_CAPACITY); }
    /** @return where the soil percolation rates come from */
    public SourceType getSoilPercolationRateType() { return getSourceType(SmaParameter.SOIL_PERC_RATE); }
    /** @return the grid of the soil percolation rate */
    public String getSoilPercolationRateGrid() { return getGridName(SmaParameter.SOIL_PERC_RATE); }
    /** @return where the capacities of groundwater layer 1 come from */
    public SourceType getGroundwaterCapacityType1() { return getSourceType(SmaParameter.GW1_STORAGE_CAPACITY); }
    /** @return the grid of the capacity of groundwater layer 1 */
    public String getGroundwaterCapacityGrid1() { return getGridName(SmaParameter.GW1_STORAGE_CAPACITY); }
    /** @return where the storage coefficients of groundwater layer 1 come from */
    public SourceType getGroundwaterStorageCoefficientType1() { return getSourceType(SmaParameter.GW1_ROUTE_COEFF); }
    /** @return the grid of the storage coefficient of groundwater layer 1 */
    public String getGroundwaterStorageCoefficientGrid1() { return getGridName(SmaParameter.GW1_ROUTE_COEFF); }
    /** @return where the percolation rates of groundwater layer 1 come from */
    public SourceType getGroundwaterPercolationRateType1() { return getSourceType(SmaParameter.GW1_PERC_RATE); }
    /** @return the grid of the percolation rate of groundwater layer 1 */
    public String getGroundwaterPercolationRateGrid1() { return getGridName(SmaParameter.GW1_PERC_RATE); }
    /** @return where the capacities of groundwater layer 2 come from */
    public SourceType getGroundwaterCapacityType2() { return getSourceType(SmaParameter.GW2_STORAGE_CAPACITY); }
    /** @return the grid of the capacity of groundwater layer 2 */
    public String getGroundwaterCapacityGrid2() { return getGridName(SmaParameter.GW2_STORAGE_CAPACITY); }
    /** @return where the storage coefficients of groundwater layer 2 come from */
    public SourceType getGroundwaterStorageCoefficientType2() { return getSourceType(SmaParameter.GW2_ROUTE_COEFF); }
    /** @return the grid of the storage coefficient of groundwater layer 2 */
    public String getGroundwaterStorageCoefficientGrid2() { return getGridName(SmaParameter.GW2_ROUTE_COEFF); }
    /** @return where the percolation rates of groundwater layer 2 come from */
    public SourceType getGroundwaterPercolationRateType2() { return getSourceType(SmaParameter.GW2_PERC_RATE); }
    /** @return the grid of the percolation rate of groundwater layer 2 */
    public String getGroundwaterPercolationRateGrid2() { return getGridName(SmaParameter.GW2_PERC_RATE); }

    @Override
    protected Unit<?> getSiUnit(ModelOption option) {
        return option instanceof SmaParameter p ? p.getMetricUnit() : AbstractUnit.ONE;
    }

    @Override
    protected Unit<?> getUsUnit(ModelOption option) {
        return option instanceof SmaParameter p ? p.getUsCustomaryUnit() : AbstractUnit.ONE;
    }

    /** The initial storages are read from grids of the layers' saturation, in percent. */
    @Override
    protected DataType getDataType(ModelOption option) {
        return option instanceof GriddedSmaParameter ? DataType.SATURATION : option.getDataSet();
    }

    /**
     * Tells the listeners of a changed source or grid of a capacity or a rate.
     */
    @Override
    protected void onSourceChanged(ModelOption option) {
        if (!(option instanceof SmaParameter parameter)) {
            return;
        }
        SourceType type = getSourceType(option);
        String grid = getGridName(option);
        List<Object> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (Object listener : copy) {
            if (!(listener instanceof NoOpAccountListener l)) {
                continue;
            }
            switch (parameter) {
                case SOIL_INFILTRATION_RATE -> { l.setSoilInfiltrationSource(type); l.setSoilInfiltrationGrid(grid); }
                case SOIL_STORAGE_CAPACITY -> { l.setSoilStorageSource(type); l.setSoilStorageGrid(grid); }
                case SOIL_TENSION_CAPACITY -> { l.setSoilTensionSource(type); l.setSoilTensionGrid(grid); }
                case SOIL_PERC_RATE -> { l.setSoilPercolationSource(type); l.setSoilPercolationGrid(grid); }
                case GW1_STORAGE_CAPACITY -> { l.setGw1StorageSource(type); l.setGw1StorageGrid(grid); }
                case GW1_ROUTE_COEFF -> { l.setGw1RoutingSource(type); l.setGw1RoutingGrid(grid); }
                case GW1_PERC_RATE -> { l.setGw1PercolationSource(type); l.setGw1PercolationGrid(grid); }
                case GW2_STORAGE_CAPACITY -> { l.setGw2StorageSource(type); l.setGw2StorageGrid(grid); }
                case GW2_ROUTE_COEFF -> { l.setGw2RoutingSource(type); l.setGw2RoutingGrid(grid); }
                case GW2_PERC_RATE -> { l.setGw2PercolationSource(type); l.setGw2PercolationGrid(grid); }
                default -> { }
            }
        }
    }

    @Override
    protected void onSourcesMade(SourceRegistry sources) {
        new AccountUpdateTask(this, sources);
    }

    /**
     * Called when the values stored for the cells changed: the next compute reads them again.
     */
    public void refreshSources() {
        markChanged();
    }

    // ------------------------------------------------------------------ layers

    /** @return the number of groundwater layers */
    public int getGroundwaterLayerCount() {
        return groundwaterLayers;
    }

    /** @return the number of groundwater layers, see getGroundwaterLayerCount */
    public int getGridLayerCount() {
        return groundwaterLayers;
    }

    /** @return true when the account has groundwater layer 1 */
    public boolean isGw1Active() {
        return groundwaterLayers >= 1;
    }

    /** @return true when the account has groundwater layer 2 */
    public boolean isGw2Active() {
        return groundwaterLayers >= 2;
    }

    /** @return the number of layers whose state each cell keeps */
    public int getComputedStateCount() {
        return baseAccount.getStateCount();
    }

    /** @return the surface layer: whether the cells hold a surface, and its mean state */
    public AccountLayer getSurfaceLayer() {
        return meanLayer(1, surfaceLayer);
    }

    /** @return groundwater layer 1: whether the cells have it, and its mean state */
    public AccountLayer getUpperLayer() {
        return meanLayer(3, isGw1Active());
    }

    /** @return groundwater layer 2: whether the cells have it, and its mean state */
    public AccountLayer getLowerLayer() {
        return meanLayer(4, isGw2Active());
    }

    /**
     * @param index the layer of the cells' accounts
     * @param active whether the cells have the layer
     * @return the layer's state averaged over the cells, weighted by their shares
     */
    private AccountLayer meanLayer(int index, boolean active) {
        double depth = 0.0;
        double deficit = 0.0;
        double percolation = 0.0;
        double weight = 0.0;
        List<SubbasinCell> parts = getCellParts();
        List<LossRate> rates = getCellRates();
        for (int i = 0; i < rates.size(); i++) {
            if (rates.get(i).getLossModel() instanceof SoilMoistureAccount account) {
                AccountLayer layer = account.getLayer(index);
                double w = parts.get(i).getWeight();
                depth += layer.getDepth() * w;
                deficit += layer.getDeficit() * w;
                percolation += layer.getPercolation() * w;
                weight += w;
            }
        }
        if (weight > 0.0) {
            depth /= weight;
            deficit /= weight;
            percolation /= weight;
        }
        return new AccountLayer(active, depth, deficit, percolation);
    }

    // ------------------------------------------------------------------ canopy and surface

    /** @return the initial storage of the canopy, in percent */
    public HecDouble getInitialCanopy() { return new HecDouble(initialCanopy); }
    /** @return the initial storage of the surface, in percent */
    public HecDouble getInitialSurface() { return new HecDouble(initialSurface); }
    /** @return the storage capacity of the canopy, in millimetres */
    public HecDouble getCanopyStorage() { return new HecDouble(canopyStorage); }
    /** @return the storage capacity of the surface, in millimetres */
    public HecDouble getSurfaceStorage() { return new HecDouble(surfaceStorage); }
    /** @return 1 when the soil's evapotranspiration is reduced below the tension zone's capacity */
    public int getCanopyUptake() { return canopyUptake; }
    /** @return 1 when the water above the surface's capacity runs off, 0 when the surface holds it */
    public int getSurfaceOverflow() { return surfaceOverflow; }

    // ------------------------------------------------------------------ values of a cell

    /**
     * @param option a capacity or a rate
     * @param lumped the base account's value
     * @return the value of the cell being set up, or the base account's where the cell has none
     */
    private double cellOr(ModelOption option, ParameterValueSource lumped) {
        double value = getSourceType(option) == SourceType.NONE ? Double.NaN : getCellValue(option);
        return Double.isNaN(value) ? lumped.value() : value;
    }

    /** The base account's value of a parameter, in SI units. */
    @FunctionalInterface
    private interface ParameterValueSource {
        /** @return the value, NaN when not given */
        double value();
    }

    private static double si(ParameterValue value) {
        return value.isDefined() ? value.getSiValue().value() : Double.NaN;
    }

    /** @param context where the cell lies @return the initial soil storage of the cell, in percent */
    public double getInitialSoil(GeoContext context) {
        return cellOr(GriddedSmaParameter.SOIL_INITIAL_STORAGE, () -> si(baseAccount.getSoil()));
    }

    /** @param context where the cell lies @return the initial storage of groundwater layer 1, in percent */
    public double getInitialGroundwater1(GeoContext context) {
        return cellOr(GriddedSmaParameter.GW1_INITIAL_STORAGE, () -> si(baseAccount.getGw1()));
    }

    /** @param context where the cell lies @return the initial storage of groundwater layer 2, in percent */
    public double getInitialGroundwater2(GeoContext context) {
        return cellOr(GriddedSmaParameter.GW2_INITIAL_STORAGE, () -> si(baseAccount.getGw2()));
    }

    /** @param context where the cell lies @return the maximum infiltration rate of the cell */
    public double getMaxInfiltration(GeoContext context) {
        return cellOr(SmaParameter.SOIL_INFILTRATION_RATE, () -> si(baseAccount.getMaxInfil()));
    }

    /** @param context where the cell lies @return the percent impervious of the cell */
    public double getImpervious(GeoContext context) {
        return si(baseAccount.getImperv());
    }

    /** @param context where the cell lies @return the soil storage capacity of the cell */
    public double getSoilStorage(GeoContext context) {
        return cellOr(SmaParameter.SOIL_STORAGE_CAPACITY, () -> si(baseAccount.getMaxSoil()));
    }

    /** @param context where the cell lies @return the tension zone capacity of the cell */
    public double getTensionStorage(GeoContext context) {
        return cellOr(SmaParameter.SOIL_TENSION_CAPACITY, () -> si(baseAccount.getTension()));
    }

    /** @param context where the cell lies @return the soil percolation rate of the cell */
    public double getSoilPercolation(GeoContext context) {
        return cellOr(SmaParameter.SOIL_PERC_RATE, () -> si(baseAccount.getSoilPerc()));
    }

    /** @param context where the cell lies @return the storage capacity of groundwater layer 1 of the cell */
    public double getGroundwater1Storage(GeoContext context) {
        return isGw1Active() ? cellOr(SmaParameter.GW1_STORAGE_CAPACITY, () -> si(baseAccount.getMaxGw1())) : 0.0;
    }

    /** @param context where the cell lies @return the percolation rate of groundwater layer 1 of the cell */
    public double getGroundwater1Percolation(GeoContext context) {
        return cellOr(SmaParameter.GW1_PERC_RATE, () -> si(baseAccount.getPercGw1()));
    }

    /** @return the storage coefficient of groundwater layer 1 of the cell being set up, in hours */
    public HecDouble getGroundwater1Coefficient() {
        return new HecDouble(cellOr(SmaParameter.GW1_ROUTE_COEFF, () -> si(baseAccount.getResGw1())));
    }

    /** @return the storage capacity of groundwater layer 2 of the cell being set up */
    public HecDouble getGroundwater2Storage() {
        return new HecDouble(isGw2Active() ? cellOr(SmaParameter.GW2_STORAGE_CAPACITY, () -> si(baseAccount.getMaxGw2())) : 0.0);
    }

    /** @return the percolation rate of groundwater layer 2 of the cell being set up */
    public HecDouble getGroundwater2Percolation() {
        return new HecDouble(cellOr(SmaParameter.GW2_PERC_RATE, () -> si(baseAccount.getPercGw2())));
    }

    /** @return the storage coefficient of groundwater layer 2 of the cell being set up, in hours */
    public HecDouble getGroundwater2Coefficient() {
        return new HecDouble(cellOr(SmaParameter.GW2_ROUTE_COEFF, () -> si(baseAccount.getResGw2())));
    }

    // ------------------------------------------------------------------ series

    /** @return the mean water that entered the cells' accounts in each step */
    public LossSeries getInflowSeries() { return inflowSeries = made(inflowSeries); }
    /** @return the mean excess of the cells' accounts in each step */
    public LossSeries getOutflowSeries() { return outflowSeries = made(outflowSeries); }
    /** @return the mean evapotranspiration from the cells' accounts in each step */
    public LossSeries getEvaporationSeries() { return evaporationSeries = made(evaporationSeries); }
    /** @return the mean lateral flow of groundwater layer 1 in each step */
    public LossSeries getGw1Series() { return gw1Series = made(gw1Series); }
    /** @return the mean water groundwater layer 1 drained to layer 2 in each step */
    public LossSeries getGw1ExtraSeries() { return gw1ExtraSeries = made(gw1ExtraSeries); }
    /** @return the mean water groundwater layer 1 took from the soil in each step */
    public LossSeries getGw1OtherSeries() { return gw1OtherSeries = made(gw1OtherSeries); }
    /** @return the mean lateral flow of groundwater layer 2 in each step */
    public LossSeries getGw2Series() { return gw2Series = made(gw2Series); }
    /** @return the mean water groundwater layer 2 drained to deep percolation in each step */
    public LossSeries getGw2ExtraSeries() { return gw2ExtraSeries = made(gw2ExtraSeries); }
    /** @return the mean water groundwater layer 2 took from layer 1 in each step */
    public LossSeries getGw2OtherSeries() { return gw2OtherSeries = made(gw2OtherSeries); }

    /** @return the lateral flow of groundwater layer 1, which the baseflow takes; see getGw1Series */
    public ManagedTimeSeries getFirstGridPercolation() { return getGw1Series(); }
    /** @return the lateral flow of groundwater layer 2, which the baseflow takes; see getGw2Series */
    public ManagedTimeSeries getSecondGridPercolation() { return getGw2Series(); }

    @Override
    public ManagedTimeSeries getPercolationSeries() {
        return getGw1OtherSeries();
    }

    private LossSeries made(LossSeries series) {
        return series != null ? series : lossSeries();
    }

    // ------------------------------------------------------------------ records

    @Override
    public boolean applyRecords(List<ParameterLine> records) {
        readSourceRecords(records, GRIDDED);
        readSourceRecords(records, INITIAL);
        for (ParameterLine record : records) {
            if (record.done) {
                continue;
            }
            String key = record.key;
            String value = record.value == null ? "" : record.value.trim();
            if (key.equalsIgnoreCase("GroundwaterLayers")) {
                groundwaterLayers = Math.max(0, Math.min(2, Integer.parseInt(value)));
            } else if (key.equalsIgnoreCase("InitialCanopyStorage")) {
                initialCanopy = UncertaintyParameter.parseHecDouble(value);
            } else if (key.equalsIgnoreCase("InitialSurfaceStorage")) {
                initialSurface = UncertaintyParameter.parseHecDouble(value);
            } else if (key.equalsIgnoreCase("CanopyStorageCapacity")) {
                canopyStorage = UncertaintyParameter.parseHecDouble(value);
            } else if (key.equalsIgnoreCase("SurfaceStorageCapacity")) {
                surfaceStorage = UncertaintyParameter.parseHecDouble(value);
            } else if (key.equalsIgnoreCase("CanopyUptake")) {
                canopyUptake = Integer.parseInt(value);
            } else if (key.equalsIgnoreCase("SurfaceOverflow")) {
                surfaceOverflow = Integer.parseInt(value);
            } else if (key.equalsIgnoreCase("SurfaceLayer")) {
                surfaceLayer = value.equalsIgnoreCase("Yes");
            } else {
                continue;
            }
            record.done = true;
        }
        baseAccount.applyRecords(records);
        return false;
    }

    @Override
    public synchronized int writeParameters(PrintWriter out) {
        writeSourceRecords(out);
        out.println("     Groundwater Layers: " + groundwaterLayers);
        out.println("     Initial Canopy Storage: " + initialCanopy);
        out.println("     Initial Surface Storage: " + initialSurface);
        out.println("     Canopy Storage Capacity: " + canopyStorage);
        out.println("     Surface Storage Capacity: " + surfaceStorage);
        out.println("     Canopy Uptake: " + canopyUptake);
        out.println("     Surface Overflow: " + surfaceOverflow);
        out.println("     Surface Layer: " + (surfaceLayer ? "Yes" : "No"));
        return baseAccount.writeParameters(out);
    }

    @Override
    public synchronized void copyFrom(LossRateMethod source) {
        if (source instanceof GriddedSoilMoistureAccount model && source != this) {
            copySources(model);
            copySettings(model);
            baseAccount.copyFrom(model.baseAccount);
            markChanged();
        }
    }

    // ------------------------------------------------------------------ compute

    /**
     * Reads the values of the cells and starts a soil moisture account on each.
     */
    @Override
    public void startCompute() {
        super.startCompute();
        accumulator = new SoilFluxAccumulator(this);
        var cells = getGriddedCells();
        sampleCells(cells);
        if (startCells(cells, SoilMoistureLoss::new) < 0) {
            reportMessage(40430, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
    }
}
