/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the data types of time-series records.
 */
package hec.heclib.dss;

import java.util.Locale;

/**
 * How the values of a time series relate to their times: instantaneous values or cumulative
 * amounts at the times, or averages or amounts over the period ending at each time.
 */
public enum DssDataType {

    /** Instantaneous values. */
    INST_VAL(1, "INST-VAL"),

    /** Instantaneous cumulative amounts, such as a gage's running precipitation total. */
    INST_CUM(2, "INST-CUM"),

    /** Averages over the period ending at each time. */
    PER_AVER(3, "PER-AVER"),

    /** Amounts over the period ending at each time. */
    PER_CUM(4, "PER-CUM"),

    /** No known type. */
    INVAL(0, "");

    /** The numeric code. */
    private final int value;

    /** The type as the records write it. */
    private final String text;

    DssDataType(int value, String text) {
        this.value = value;
        this.text = text;
    }

    /**
     * The numeric code of the type.
     *
     * @return the code, 0 for {@link #INVAL}
     */
    public int value() {
        return value;
    }

    /**
     * The type as the records write it, such as "PER-CUM"; empty for {@link #INVAL}.
     *
     * @return the text
     */
    @Override
    public String toString() {
        return text;
    }

    /**
     * Reads a record's type, such as "PER-CUM", "per_cum" or "PER CUM".
     *
     * @param text the type text
     * @return the type, {@link #INVAL} when not recognized
     */
    public static DssDataType fromString(String text) {
        if (text == null) {
            return INVAL;
        }
        String t = text.trim().toUpperCase(Locale.ROOT).replace('_', '-').replace(' ', '-');
        for (DssDataType type : values()) {
            if (type != INVAL && type.text.equals(t)) {
                return type;
            }
        }
        return INVAL;
    }
}
