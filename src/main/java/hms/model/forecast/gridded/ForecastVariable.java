/*
 * Names the two gridded variables a forecast import can request, and maps each one onto the
 * matching grid data type used when the grids are registered.
 */
package hms.model.forecast.gridded;

import hms.model.data.grid.DataType;

public enum ForecastVariable {
    PRECIPITATION,
    TEMPERATURE;

    public DataType toDataVariable() {
        if (this.equals(PRECIPITATION)) return DataType.PRECIPITATION;
        if (this.equals(TEMPERATURE)) return DataType.TEMPERATURE;
        throw new IllegalArgumentException("variable not recognized");
    }
}
