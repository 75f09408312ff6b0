/*
 * Stand-in (stubs/) for the USGS water-data client library: the observed parameters that the
 * client can request, with their USGS parameter codes and units.
 */
package mil.army.usace.hec.usgs.io;

/**
 * A USGS observed parameter, named for what it measures and the unit the USGS publishes it in.
 */
public enum UsgsParameter {

    /** Discharge (stream flow), cubic feet per second; USGS parameter 00060. */
    DISCHARGE_CFS("00060", "CFS"),
    /** Gage height (stage), feet; USGS parameter 00065. */
    STAGE_FT("00065", "FT"),
    /** Any parameter that the client does not know; it is never requested. */
    UNKNOWN("", "");

    private final String code;
    private final String units;

    UsgsParameter(String code, String units) {
        this.code = code;
        this.units = units;
    }

    /**
     * @return the units of the values, written as a DSS record names them
     */
    public String getUnits() {
        return units;
    }

    /**
     * @return the five-digit USGS parameter code
     */
    String code() {
        return code;
    }

    /**
     * Finds the parameter for a USGS parameter code.
     *
     * @param code a five-digit code such as "00060"
     * @return the matching parameter, or {@link #UNKNOWN} when no constant has that code
     */
    static UsgsParameter fromCode(String code) {
        for (UsgsParameter parameter : values()) {
            if (!parameter.code.isEmpty() && parameter.code.equals(code)) {
                return parameter;
            }
        }
        return UNKNOWN;
    }
}
