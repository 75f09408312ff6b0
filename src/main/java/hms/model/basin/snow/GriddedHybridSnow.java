package hms.model.basin.snow;

import hms.model.basin.Subbasin;

/**
 * The gridded hybrid snow: the energy budget snow whose initial state may come from grids of the
 * snow water equivalent, liquid water, albedo, pack temperature and heat deficit, or from the
 * defaults. Observers hear of each change.
 */
public class GriddedHybridSnow extends EnergyBudgetSnow {

    private boolean usingDefaults = true;
    private String sweGrid = "";
    private String liquidGrid = "";
    private String albedoGrid = "";
    private String tempGrid = "";
    private String heatDeficitGrid = "";

    /**
     * @param subbasin the subbasin the snowpack belongs to
     */
    public GriddedHybridSnow(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public SnowMethod getSnowMethod() {
        return SnowMethod.GRIDDED_HYBRID;
    }

    /** @return true when the initial state is the default rather than the grids */
    public boolean isUsingDefaults() { return usingDefaults; }

    /** @param state true to start from the default state rather than the grids */
    public void setUsingDefaults(boolean state) {
        usingDefaults = state;
        observers().forEach(o -> o.onInitialValuesChanged(state));
    }

    /** @return the grid of the initial snow water equivalent */
    public String getSweGrid() { return sweGrid; }

    /** @param grid the grid of the initial snow water equivalent */
    public void setSweGrid(String grid) {
        sweGrid = grid;
        observers().forEach(o -> o.onSnowWaterChanged(grid));
    }

    /** @return the grid of the initial liquid water */
    public String getLiquidGrid() { return liquidGrid; }

    /** @param grid the grid of the initial liquid water */
    public void setLiquidGrid(String grid) {
        liquidGrid = grid;
        observers().forEach(o -> o.onLiquidChanged(grid));
    }

    /** @return the grid of the initial albedo */
    public String getAlbedoGrid() { return albedoGrid; }

    /** @param grid the grid of the initial albedo */
    public void setAlbedoGrid(String grid) {
        albedoGrid = grid;
        observers().forEach(o -> o.onAlbedoChanged(grid));
    }

    /** @return the grid of the initial pack temperature */
    public String getTempGrid() { return tempGrid; }

    /** @param grid the grid of the initial pack temperature */
    public void setTempGrid(String grid) {
        tempGrid = grid;
        observers().forEach(o -> o.onTempChanged(grid));
    }

    /** @return the grid of the initial heat deficit */
    public String getHeatDeficitGrid() { return heatDeficitGrid; }

    /** @param grid the grid of the initial heat deficit */
    public void setHeatDeficitGrid(String grid) {
        heatDeficitGrid = grid;
        observers().forEach(o -> o.onHeatDeficitChanged(grid));
    }
}
