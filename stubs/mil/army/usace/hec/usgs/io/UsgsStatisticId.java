/*
 * Stand-in (stubs/) for the USGS water-data client library: the statistic codes that the web
 * service attaches to each time series.
 */
package mil.army.usace.hec.usgs.io;

/**
 * The statistic that a USGS time series holds, with the five-digit code the service uses for it.
 */
public enum UsgsStatisticId {

    /** The mean over each period, as daily values are published. */
    MEAN("00003"),
    /** Values read at an instant, as continuous data is published. */
    INSTANTANEOUS("00011");

    private final String code;

    UsgsStatisticId(String code) {
        this.code = code;
    }

    /**
     * @return the service's code for this statistic
     */
    String code() {
        return code;
    }

    /**
     * @param code a five-digit statistic code
     * @return the statistic with that code, or null when none has it
     */
    static UsgsStatisticId fromCode(String code) {
        for (UsgsStatisticId statistic : values()) {
            if (statistic.code.equals(code)) {
                return statistic;
            }
        }
        return null;
    }
}
