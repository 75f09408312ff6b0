package hms.model.basin.snow;

import hms.ParameterValue;
import hms.model.basin.Subbasin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The gridded temperature index snow: the temperature index snow whose initial snow water
 * equivalent, cold content, liquid water and antecedent temperature indexes are each given as one
 * value for every cell or as a grid, and which may be computed by elevation bands.
 */
public class GriddedTemperatureIndexSnow extends TemperatureIndexSnow implements SnowSettings {

    private InitialStateType sweType = InitialStateType.CONSTANT_VALUE;
    private final ParameterValue sweConstant = new ParameterValue();
    private String sweGrid = "";
    private InitialStateType ccType = InitialStateType.CONSTANT_VALUE;
    private final ParameterValue ccConstant = new ParameterValue();
    private String ccGrid = "";
    private InitialStateType lwType = InitialStateType.CONSTANT_VALUE;
    private final ParameterValue lwConstant = new ParameterValue();
    private String lwGrid = "";
    private InitialStateType ccAtiType = InitialStateType.CONSTANT_VALUE;
    private final ParameterValue ccAtiConstant = new ParameterValue();
    private String ccAtiGrid = "";
    private InitialStateType meltAtiType = InitialStateType.CONSTANT_VALUE;
    private final ParameterValue meltAtiConstant = new ParameterValue();
    private String meltGrid = "";
    private final List<ElevationBand> bands = new ArrayList<>();
    private final List<GriddedSnowStateListener> specs = new CopyOnWriteArrayList<>();

    /**
     * @param subbasin the subbasin the snowpack belongs to
     */
    public GriddedTemperatureIndexSnow(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public SnowMethod getSnowMethod() {
        return SnowMethod.GRIDDED_TEMPERATURE_INDEX;
    }

    /** @return the elevation bands, in order */
    public List<ElevationBand> getBands() { return bands; }

    @Override
    public boolean hasElevationBands() { return !bands.isEmpty(); }

    /** @return how the initial snow water equivalent is given */
    public InitialStateType getSweType() { return sweType; }

    /** @param type how the initial snow water equivalent is given */
    public void setSweType(InitialStateType type) {
        sweType = type;
        specs.forEach(s -> s.onSweTypeChanged(type));
    }

    /** @return the initial snow water equivalent of every cell */
    public ParameterValue getSweConstant() { return sweConstant; }

    /**
     * @param text the initial snow water equivalent of every cell
     * @return 0, or non-zero when the text is no number
     */
    public int setSweConstant(String text) {
        int result = sweConstant.setFromString(text, 2);
        specs.forEach(s -> s.onSweConstantChanged(sweConstant));
        return result;
    }

    /** @return the grid of the initial snow water equivalent */
    public String getSweGrid() { return sweGrid; }

    /** @param grid the grid of the initial snow water equivalent */
    public void setSweGrid(String grid) {
        sweGrid = grid;
        specs.forEach(s -> s.onSweGridChanged(grid));
    }

    /** @return how the initial cold content is given */
    public InitialStateType getCcType() { return ccType; }

    /** @param type how the initial cold content is given */
    public void setCcType(InitialStateType type) {
        ccType = type;
        specs.forEach(s -> s.onCcTypeChanged(type));
    }

    /** @return the initial cold content of every cell */
    public ParameterValue getCcConstant() { return ccConstant; }

    /**
     * @param text the initial cold content of every cell
     * @return 0, or non-zero when the text is no number
     */
    public int setCcConstant(String text) {
        int result = ccConstant.setFromString(text, 2);
        specs.forEach(s -> s.onCcConstantChanged(ccConstant));
        return result;
    }

    /** @return the grid of the initial cold content */
    public String getCcGrid() { return ccGrid; }

    /** @param grid the grid of the initial cold content */
    public void setCcGrid(String grid) {
        ccGrid = grid;
        specs.forEach(s -> s.onCcGridChanged(grid));
    }

    /** @return how the initial liquid water is given */
    public InitialStateType getLwType() { return lwType; }

    /** @param type how the initial liquid water is given */
    public void setLwType(InitialStateType type) {
        lwType = type;
        specs.forEach(s -> s.onLwTypeChanged(type));
    }

    /** @return the initial liquid water of every cell */
    public ParameterValue getLwConstant() { return lwConstant; }

    /**
     * @param text the initial liquid water of every cell
     * @return 0, or non-zero when the text is no number
     */
    public int setLwConstant(String text) {
        int result = lwConstant.setFromString(text, 2);
        specs.forEach(s -> s.onLwConstantChanged(lwConstant));
        return result;
    }

    /** @return the grid of the initial liquid water */
    public String getLwGrid() { return lwGrid; }

    /** @param grid the grid of the initial liquid water */
    public void setLwGrid(String grid) {
        lwGrid = grid;
        specs.forEach(s -> s.onLwGridChanged(grid));
    }

    /** @return how the initial cold content antecedent temperature index is given */
    public InitialStateType getCcAtiType() { return ccAtiType; }

    /** @param type how the initial cold content antecedent temperature index is given */
    public void setCcAtiType(InitialStateType type) {
        ccAtiType = type;
        specs.forEach(s -> s.onCcAtiTypeChanged(type));
    }

    /** @return the initial cold content antecedent temperature index of every cell */
    public ParameterValue getCcAtiConstant() { return ccAtiConstant; }

    /**
     * @param text the initial cold content antecedent temperature index of every cell
     * @return 0, or non-zero when the text is no number
     */
    public int setCcAtiConstant(String text) {
        int result = ccAtiConstant.setFromString(text, 2);
        specs.forEach(s -> s.onCcAtiConstantChanged(ccAtiConstant));
        return result;
    }

    /** @return the grid of the initial cold content antecedent temperature index */
    public String getCcAtiGrid() { return ccAtiGrid; }

    /** @param grid the grid of the initial cold content antecedent temperature index */
    public void setCcAtiGrid(String grid) {
        ccAtiGrid = grid;
        specs.forEach(s -> s.onCcAtiGridChanged(grid));
    }

    /** @return how the initial melt antecedent temperature index is given */
    public InitialStateType getMeltAtiType() { return meltAtiType; }

    /** @param type how the initial melt antecedent temperature index is given */
    public void setMeltAtiType(InitialStateType type) {
        meltAtiType = type;
        specs.forEach(s -> s.onMeltAtiTypeChanged(type));
    }

    /** @return the initial melt antecedent temperature index of every cell */
    public ParameterValue getMeltAtiConstant() { return meltAtiConstant; }

    /**
     * @param text the initial melt antecedent temperature index of every cell
     * @return 0, or non-zero when the text is no number
     */
    public int setMeltAtiConstant(String text) {
        int result = meltAtiConstant.setFromString(text, 2);
        specs.forEach(s -> s.onMeltAtiConstantChanged(meltAtiConstant));
        return result;
    }

    /** @return the grid of the initial melt antecedent temperature index */
    public String getMeltGrid() { return meltGrid; }

    /** @param grid the grid of the initial melt antecedent temperature index */
    public void setMeltGrid(String grid) {
        meltGrid = grid;
        specs.forEach(s -> s.onMeltGridChanged(grid));
    }

    void addSpec(GriddedSnowStateListener spec) { specs.add(spec); }

    void removeSpec(GriddedSnowStateListener spec) { specs.remove(spec); }
}
