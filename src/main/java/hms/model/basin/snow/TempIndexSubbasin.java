package hms.model.basin.snow;

import hms.ParameterValue;
import hms.model.basin.Subbasin;

/**
 * The temperature index snow of a subbasin split into elevation bands: its subbasin precipitation
 * index, to which the bands' indexes are relative.
 */
public class TempIndexSubbasin extends TemperatureIndexSnow {

    private final ParameterValue subPrecipIndex = new ParameterValue();

    /**
     * @param subbasin the subbasin the snowpack belongs to
     */
    public TempIndexSubbasin(Subbasin subbasin) {
        super(subbasin);
    }

    /** @return the subbasin precipitation index */
    public ParameterValue getSubPrecipIndex() { return subPrecipIndex; }

    /**
     * @param text the subbasin precipitation index
     * @return 0, or non-zero when the text is no number
     */
    public int setSubPrecipIndex(String text) {
        int result = subPrecipIndex.setFromString(text, 2);
        observers().forEach(o -> o.onSubPrecipChanged(subPrecipIndex));
        return result;
    }
}
